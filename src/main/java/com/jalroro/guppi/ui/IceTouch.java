/*
 * Handles touches on an ice cream stacking screen, where four flavor buttons add scoops to a cone
 * and dragging the ice cream area throws the stack in one of four directions. A button shows its
 * pressed image on down. On up it raises the activity's shared static scoop count and calls
 * setIce, which shows that many scoop layouts, pushes the lower layers down and has setIceShape
 * paint the top scoop. Any other view records its down and up points, and sendMessage turns that
 * vector into an angle and starts a slide animation. setIcecreamReset then clears the stack once
 * the animation's duration has passed.
 */
package com.jalroro.guppi.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalroro.b2.samsung.IceCreamActivity;
import com.jalroro.b2.samsung.R;

/**
 * Any view whose id is not one of the four flavor buttons is treated as the drag area, so this
 * listener can serve both the buttons and the ice cream view.
 */
@SuppressLint("ShowToast")
public class IceTouch implements View.OnTouchListener{
	// STRAWBERRY=3, MELON=1, BANANA=0, VANILLA=2
	public int soundStrawberry = 0;
	public int soundBanana = 0;
	public int soundMelon = 0;
	public int soundVanilla = 0;
	
	/**
	 * Flavor codes passed from onTouch through setIce into setIceShape.
	 */
	public final int ICE_BANANA = 0;
	public final int ICE_MELON = 1;
	public final int ICE_VANILLA = 2;
	public final int ICE_STRAWBERRY = 3;
	
	// 맛 버튼이 눌려 있는지 여부
	public boolean isBananaTouch = false;
	/**
	 * Each flag is set on ACTION_DOWN over its button and cleared on ACTION_UP, so a scoop is
	 * added only when an up follows a down on that same button; a second down while set changes
	 * nothing.
	 */
	public boolean isStrawberryTouch = false;
	public boolean isMelonTouch = false;
	public boolean isVanillaTouch = false;
	
	public Handler handler = new Handler();
	
	private IceCreamActivity guppi;
	
	private float screenWidth; 
	private float screenHeight;
	
	/**
	 * Overwritten by each setIce call with the size of the scoop layout it just showed;
	 * scoopHeight is the step for every margin that call writes.
	 */
	public float scoopWidth;	// 유동적으로 변함
	public float scoopHeight; 	// 유동적으로 변함
	public float iceCreamHeight;	// 기본 높이
	// 레이아웃들
	public LinearLayout coneLayout;
	public LinearLayout firstScoopLayout;
	public LinearLayout secondScoopLayout;
	public LinearLayout thirdScoopLayout;
	public LinearLayout fourthScoopLayout;
	public LinearLayout fifthScoopLayout;
	public FrameLayout iceCreamLayout;
	
	// 레이아웃 파라메타들
	public FrameLayout.LayoutParams coneParam;
	/**
	 * These objects are kept for the life of the listener; setIce and setIcecreamReset change
	 * their fields and then pass them back to setLayoutParams so the new margins take effect.
	 */
	public FrameLayout.LayoutParams firstScoopParam;
	public FrameLayout.LayoutParams secondScoopParam;
	public FrameLayout.LayoutParams thirdScoopParam;
	public FrameLayout.LayoutParams fourthScoopParam;
	public FrameLayout.LayoutParams fifthScoopParam;
	public FrameLayout.LayoutParams iceCreamParam;
	
	/**
	 * Set only for the drag area; sendMessage uses up minus down as the drag vector.
	 */
	private float downPointX;
	private float downPointY;
	private float upPointX;
	private float upPointY;
	private float movePointX;
	private float movePointY;

	private Animation leftAnimation;
	private Animation rightAnimation;
	private Animation centerAnimation;
	private Animation trashAnimation;
	
	public IceTouch(IceCreamActivity guppi,
			LinearLayout coneLayout,
			LinearLayout firstScoopLayout,
			LinearLayout secondScoopLayout,
			LinearLayout thirdScoopLayout,
			LinearLayout fourthScoopLayout,
			LinearLayout fifthScoopLayout,
			FrameLayout iceCreamLayout){
		
		this.guppi = guppi;
		
		this.coneLayout = coneLayout;
		this.firstScoopLayout = firstScoopLayout;
		this.secondScoopLayout = secondScoopLayout;
		this.thirdScoopLayout = thirdScoopLayout;
		this.fourthScoopLayout = fourthScoopLayout;
		this.fifthScoopLayout = fifthScoopLayout;
		this.iceCreamLayout = iceCreamLayout;
	
		
		
		screenWidth = guppi.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = guppi.getWindowManager().getDefaultDisplay().getHeight();


		// Each cast needs the layout's parent to be a FrameLayout; params from another parent type
		// would throw ClassCastException here.
		coneParam = (FrameLayout.LayoutParams)coneLayout.getLayoutParams();	// 현재 레이아웃 위치
		firstScoopParam = (FrameLayout.LayoutParams)firstScoopLayout.getLayoutParams();
		secondScoopParam = (FrameLayout.LayoutParams)secondScoopLayout.getLayoutParams();
		thirdScoopParam = (FrameLayout.LayoutParams)thirdScoopLayout.getLayoutParams();
		fourthScoopParam = (FrameLayout.LayoutParams)fourthScoopLayout.getLayoutParams();
		fifthScoopParam = (FrameLayout.LayoutParams)fifthScoopLayout.getLayoutParams();
		iceCreamParam = (FrameLayout.LayoutParams)this.iceCreamLayout.getLayoutParams();
		
		this.iceCreamLayout.measure(Integer.MIN_VALUE, Integer.MIN_VALUE);
		
		// 슬라이드 애니메이션들을 읽어들인다
		leftAnimation = AnimationUtils.loadAnimation(guppi, R.anim.slide_left);
		rightAnimation = AnimationUtils.loadAnimation(guppi, R.anim.slide_right);
		centerAnimation = AnimationUtils.loadAnimation(guppi, R.anim.slide_center);
		trashAnimation = AnimationUtils.loadAnimation(guppi, R.anim.slide_trash);
		
		
		leftAnimation.setAnimationListener(animationListner);
		rightAnimation.setAnimationListener(animationListner);
		centerAnimation.setAnimationListener(animationListner);
		trashAnimation.setAnimationListener(animationListner);
	}
	
	
	
	/**
	 * Returns true for every event so the listener consumes the down and keeps receiving the
	 * matching up. Only down and up are handled; moves in between are ignored because the drag
	 * direction comes from the two end points alone.
	 */
	@Override
	public boolean  onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	// 터치 다운 : 버튼 터치시 이미지 변경
			switch (v.getId()) {
			case R.id.btn_strawberry:
				if(isStrawberryTouch == false){
					v.setBackgroundResource(R.drawable.ice_btn_strawberry_press);
					isStrawberryTouch = true;
				}
				break;
			case R.id.btn_melon:
				if(isMelonTouch == false){
					v.setBackgroundResource(R.drawable.ice_btn_melon_press);
					isMelonTouch = true;
				}
				break;
			case R.id.btn_banana:
				if(isBananaTouch == false){
					v.setBackgroundResource(R.drawable.ice_btn_banana_press);
					isBananaTouch = true;
				}
				break;
			case R.id.btn_vanilla:
				if(isVanillaTouch == false){
					v.setBackgroundResource(R.drawable.ice_btn_vanilla_press);
					isVanillaTouch = true;
				}
				break;						
				// start ice cream fly Animation!!
			default		:
				downPointX = event.getX();	// DOWN 좌표 업데이트
				downPointY = event.getY();
				break;
			}
			break;
		case MotionEvent.ACTION_UP:	// 모션 이벤트 상태에서 따른 처리
			switch (v.getId()) {
			case R.id.btn_strawberry:
				if(isStrawberryTouch == true){		
					// The count is raised before setIce, so the first press on an empty cone calls
					// setIce(1, ...). It is static on the activity and is zeroed by
					// setIcecreamReset.
					IceCreamActivity.scoopCount++; 
					v.setBackgroundResource(R.drawable.ice_btn_strawberry); 
					setIce(IceCreamActivity.scoopCount, ICE_STRAWBERRY);
					isStrawberryTouch = false;
				}
				break;
			case R.id.btn_melon:
				if(isMelonTouch == true){
					IceCreamActivity.scoopCount++; 
					v.setBackgroundResource(R.drawable.ice_btn_melon); 
					setIce(IceCreamActivity.scoopCount, ICE_MELON); 
					isMelonTouch = false;
				}
				break;
			case R.id.btn_banana:
				if(isBananaTouch == true){
					IceCreamActivity.scoopCount++; 
					v.setBackgroundResource(R.drawable.ice_btn_banana); 
					setIce(IceCreamActivity.scoopCount, ICE_BANANA);
					isBananaTouch = false;
				}
				break;
			case R.id.btn_vanilla:
				if(isVanillaTouch == true){
					IceCreamActivity.scoopCount++; 
					v.setBackgroundResource(R.drawable.ice_btn_vanilla);
					setIce(IceCreamActivity.scoopCount, ICE_VANILLA);
					isVanillaTouch = false;
				}
				break;						
				// start ice cream fly Animation!!
			default		:
				upPointX = event.getX();	// UP 좌표 업데이트
				upPointY = event.getY();
				// Re-reads the params object the layout holds now, so a following reset mutates
				// and reapplies that same object.
				iceCreamParam = (FrameLayout.LayoutParams)iceCreamLayout.getLayoutParams();
				sendMessage();	// 아이스크림 이동처리
				break;
			}
			break;
		}
		return true;
	}
	
	
	/**
	 * Shows the cone and the first scoopCount scoop layouts and hides the rest. A layer with k
	 * scoops above it gets topMargin k × (int)(0.8 × scoopHeight) and the newest scoop stays at 0.
	 * The ice cream layout moves down by 0.4 × count × scoopHeight and grows by the cone's margin.
	 * For example, scoopHeight 100 and count 3 give cone 240, first 160, second 80, third 0, ice
	 * cream topMargin 120 and height base + 240. Counts other than 1 to 5 match no case, so a
	 * sixth press shows nothing new and reports no flavor.
	 */
	public void setIce(int scoopCount , int iceCream){
		switch (scoopCount) {
		case 1:
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.INVISIBLE);
			thirdScoopLayout.setVisibility(View.INVISIBLE);
			fourthScoopLayout.setVisibility(View.INVISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);
			scoopHeight = firstScoopLayout.getHeight();
			scoopWidth = firstScoopLayout.getWidth();
			setIceShape(iceCream, firstScoopLayout);
			// Case 1 leaves firstScoopParam.topMargin as it is, as case 2 does with
			// secondScoopParam; they keep the 0 written by setIcecreamReset or the layout's
			// starting margin.
			coneParam.topMargin = (int) ((scoopHeight * 0.8));
			iceCreamParam.topMargin = (int) ((scoopHeight * 0.4));
			iceCreamParam.height = IceCreamActivity.iceCreamHeight + (int) (scoopHeight * 0.8);
			
			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;
		case 2:
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.INVISIBLE);
			fourthScoopLayout.setVisibility(View.INVISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);
			scoopHeight = secondScoopLayout.getHeight();
			scoopWidth = secondScoopLayout.getWidth();
			setIceShape(iceCream, secondScoopLayout);		
			coneParam.topMargin = (int) ((scoopHeight * 0.8)) * 2;
			firstScoopParam.topMargin = (int) ((scoopHeight * 0.8));
			iceCreamParam.topMargin = (int) ((scoopHeight * 0.4 * 2));
			iceCreamParam.height = IceCreamActivity.iceCreamHeight + (int) (scoopHeight * 0.8) * 2;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);		
			break;
		case 3:
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.VISIBLE);
			fourthScoopLayout.setVisibility(View.INVISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);
			scoopHeight = thirdScoopLayout.getHeight();
			scoopWidth = thirdScoopLayout.getWidth();
			setIceShape(iceCream, thirdScoopLayout);
			coneParam.topMargin = (int) ((scoopHeight * 0.8)) * 3;
			firstScoopParam.topMargin = (int) ((scoopHeight * 0.8)) * 2;
			secondScoopParam.topMargin = (int) ((scoopHeight * 0.8));
			thirdScoopParam.topMargin = 0;
			// The 0.4 product is cast once at the end while the others are cast before
			// multiplying: with scoopHeight 101, the cone gets (int)(80.8) × 3 = 240 but the ice
			// cream layout gets (int)(121.2) = 121.
			iceCreamParam.topMargin = (int) ((scoopHeight * 0.4 * 3));
			iceCreamParam.height = IceCreamActivity.iceCreamHeight + (int) (scoopHeight * 0.8) * 3;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.secondScoopLayout.setLayoutParams(secondScoopParam);
			IceCreamActivity.thirdScoopLayout.setLayoutParams(thirdScoopParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;
		case 4:
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.VISIBLE);
			fourthScoopLayout.setVisibility(View.VISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);
			scoopHeight = fourthScoopLayout.getHeight();
			scoopWidth = fourthScoopLayout.getWidth();
			setIceShape(iceCream, fourthScoopLayout);		
			coneParam.topMargin = (int) ((scoopHeight * 0.8)) * 4;
			firstScoopParam.topMargin = (int) ((scoopHeight * 0.8)) * 3;
			secondScoopParam.topMargin = (int) ((scoopHeight * 0.8)) * 2;
			thirdScoopParam.topMargin = (int) ((scoopHeight * 0.8));
			fourthScoopParam.topMargin = 0;
			iceCreamParam.topMargin = (int) ((scoopHeight * 0.4 * 4));	
			iceCreamParam.height = IceCreamActivity.iceCreamHeight + (int) (scoopHeight * 0.8) * 4;
			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.secondScoopLayout.setLayoutParams(secondScoopParam);
			IceCreamActivity.thirdScoopLayout.setLayoutParams(thirdScoopParam);
			IceCreamActivity.fourthScoopLayout.setLayoutParams(fourthScoopParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;
		case 5:
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.VISIBLE);
			fourthScoopLayout.setVisibility(View.VISIBLE);
			fifthScoopLayout.setVisibility(View.VISIBLE);
			scoopHeight = fifthScoopLayout.getHeight();
			scoopWidth = fifthScoopLayout.getWidth();
			setIceShape(iceCream, fifthScoopLayout);		
			coneParam.topMargin = (int) ((scoopHeight * 0.8)) * 5;	// 레이아웃 변화된 값으로 설정
			firstScoopParam.topMargin = (int) ((scoopHeight * 0.8)) * 4;
			secondScoopParam.topMargin = (int) ((scoopHeight * 0.8)) * 3;
			thirdScoopParam.topMargin = (int) ((scoopHeight * 0.8)) * 2;
			fourthScoopParam.topMargin = (int) ((scoopHeight * 0.8));
			fifthScoopParam.topMargin = 0;
			iceCreamParam.topMargin = (int) ((scoopHeight * 0.4 * 5));
			iceCreamParam.height = IceCreamActivity.iceCreamHeight + (int) (scoopHeight * 0.8) * 5;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.secondScoopLayout.setLayoutParams(secondScoopParam);
			IceCreamActivity.thirdScoopLayout.setLayoutParams(thirdScoopParam);
			IceCreamActivity.fourthScoopLayout.setLayoutParams(fourthScoopParam);
			IceCreamActivity.fifthScoopLayout.setLayoutParams(fifthScoopParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);			
			break;
		}
	}

	/**
	 * Gives the slot its flavor image and reports the flavor to the activity. An unknown flavor
	 * leaves the slot unchanged.
	 */
	public void setIceShape(int iceCream , LinearLayout layout){
		// Runs once per added scoop, so the activity gets one report for each scoop, repeated
		// flavors included.
		switch (iceCream) {
		case ICE_STRAWBERRY:
			layout.setBackgroundDrawable(guppi.getResources().getDrawable(R.drawable.ice_shape_strawberry));
			guppi.iceCream(3800, 1); // STRAWBERRY
			
			break;
		case ICE_MELON:
			layout.setBackgroundDrawable(guppi.getResources().getDrawable(R.drawable.ice_shape_melon));
			guppi.iceCream(3801, 1); // MELON
			break;
		case ICE_BANANA:
			layout.setBackgroundDrawable(guppi.getResources().getDrawable(R.drawable.ice_shape_banana));
			guppi.iceCream(3802, 1); // BANANA
			break;
		case ICE_VANILLA:
			layout.setBackgroundDrawable(guppi.getResources().getDrawable(R.drawable.ice_shape_vanilla));
			guppi.iceCream(3803, 1); // VANILLA
			break;

		}
	}
	
	// 터치 좌표에 따른 애니메이션 처리
	public void sendMessage(){

		// Drag vector in view coordinates, where y grows downward.
		movePointX = (upPointX - downPointX);
		movePointY = (upPointY - downPointY);		
		// This is the square root of |dx| + |dy|, not the straight-line length. Because of the int
		// cast, distance > 15 needs |dx| + |dy| of at least 256. For example, dx 200 and dy 60
		// give sqrt(260) ≈ 16.1, cast to 16, which passes. A shorter drag does nothing.
		int distance = (int) Math.sqrt(Math.abs(movePointX) + Math.abs(movePointY));
		
		// atan2 takes (dx, dy) here, so the angle is measured from straight down: 0° is a downward
		// drag, +90° right, -90° left and ±180° upward, within -180 to 180.
		double rad = Math.atan2(movePointX, movePointY);
		double degree = 180 * rad / Math.PI ;
		
		// Sectors: -90 to 90, meaning any downward or purely sideways drag, goes to the trash,
		// which has no flag to check. -160 to -90 is up-left, 90 to 160 is up-right, and anything
		// within 20° of straight up goes to the center. Example: dx -200, dy -100 gives about
		// -116.6°, the left sector.
		if(distance > 15){	// 최소 움직임 값은 기준 값 이상인 15로 받아드린다. 
			if(degree >= -90 && degree <= 90){
				iceCreamLayout.startAnimation(trashAnimation);
				// The reset is scheduled right after the animation starts and fires after its
				// duration, so the scoops stay visible while they fly.
				setIcecreamReset(trashAnimation);
				guppi.iceCream(3808, 1); // 쓰레기통으로 드래그		
			}else if(degree < -90 && degree > -160){
				// When the activity's flag for this direction is false, no animation or reset
				// happens and the scoops stay on the cone.
				if (guppi.canFlyingToLeft == true) {
					iceCreamLayout.startAnimation(leftAnimation);
					setIcecreamReset(leftAnimation);
					guppi.iceCream(3804, 1); // 왼쪽 드래그				
				}
			}else if(degree > 90 && degree < 160){
				if (guppi.canFlyingToRight == true) {
					iceCreamLayout.startAnimation(rightAnimation);
					setIcecreamReset(rightAnimation);
					guppi.iceCream(3805, 1); // 오른쪽 드래그
				}
			}else{
				if (guppi.canFlyingToCenter == true) {
					iceCreamLayout.startAnimation(centerAnimation);
					setIcecreamReset(centerAnimation);
					guppi.iceCream(3806, 1); // 가운데로 드래그
				}
			}
		}
	}
	
	/**
	 * All callbacks are empty; the reset after a throw is timed by the delayed post in
	 * setIcecreamReset instead.
	 */
	Animation.AnimationListener animationListner = new Animation.AnimationListener()   {
		@Override
		public void onAnimationStart(Animation animation)				{
		}
		
		@Override
		public void onAnimationRepeat(Animation animation)				{
		}
		
		@Override
		public void onAnimationEnd(Animation animation)				{
			
		};
	};

	// 아이스크림 날라가고 나서의 상태 처리
	public void setIcecreamReset(Animation anim){
		// 이때 한번 아이스크림이 날라가고 다시 붙길 기다려준다. 
		Handler mHandler = new Handler();			
		// A Handler made without a Looper binds to the calling thread, which is the UI thread when
		// reached from onTouch, so the reset edits views there. Only the animation's duration is
		// taken from anim.
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				// Returns to the state setIce builds from: count 0, cone only, every margin 0 and
				// the ice cream layout back to the activity's base size, so the next press starts
				// again at scoop 1.
				IceCreamActivity.scoopCount = 0;
				coneLayout.setVisibility(View.VISIBLE);
				firstScoopLayout.setVisibility(View.INVISIBLE);
				secondScoopLayout.setVisibility(View.INVISIBLE);
				thirdScoopLayout.setVisibility(View.INVISIBLE);
				fourthScoopLayout.setVisibility(View.INVISIBLE);
				fifthScoopLayout.setVisibility(View.INVISIBLE);
				coneParam.topMargin = 0;				
				firstScoopParam.topMargin = 0;
				secondScoopParam.topMargin = 0;
				thirdScoopParam.topMargin = 0;
				fourthScoopParam.topMargin = 0;
				fifthScoopParam.topMargin = 0;
				iceCreamParam.height = IceCreamActivity.iceCreamHeight;
				iceCreamParam.width = IceCreamActivity.iceCreamWidth;
				iceCreamParam.topMargin = 0;
				iceCreamLayout.setLayoutParams(iceCreamParam);
				coneLayout.setLayoutParams(coneParam);
				firstScoopLayout.setLayoutParams(firstScoopParam);
				secondScoopLayout.setLayoutParams(secondScoopParam);
				thirdScoopLayout.setLayoutParams(thirdScoopParam);
				fourthScoopLayout.setLayoutParams(fourthScoopParam);
				fifthScoopLayout.setLayoutParams(fifthScoopParam);					
			}
		}, anim.getDuration());
	}

}
