/*
 * Wires one IceTouch to the four flavor buttons and to the ice cream frame, and shares the scoop
 * layouts and the frame's size through static fields. IceTouch reports back through iceCream,
 * which sends "code,value" to the TV. It reads the canFlying flags, which setStateOfDirection
 * keeps from the TV's 3804 to 3806 messages.
 */
package com.jalroro.b2.samsung;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalroro.guppi.ui.IceTouch;

/**
 * Ice cream game. Flavor buttons stack scoops on the cone, and a drag on the ice cream throws it
 * to a side the TV said is there, or down to the trash.
 */
public class IceCreamActivity extends ControlActivity {

	public static int scoopCount = 0;

	public static int iceCreamHeight = 0;

	public static int iceCreamWidth = 0;

	public static LinearLayout coneLayout;
	public static LinearLayout firstScoopLayout;
	public static LinearLayout secondScoopLayout;
	public static LinearLayout thirdScoopLayout;
	public static LinearLayout fourthScoopLayout;
	public static LinearLayout fifthScoopLayout;
	public static FrameLayout iceCreamLayout;

	public boolean canFlyingToLeft = false;
	public boolean canFlyingToRight = false;
	public boolean canFlyingToCenter = false;

	public IceCreamActivity() {
		super(R.layout.icecream);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The count is static and would otherwise carry over from an earlier ice cream screen, so
		// each new screen starts at zero scoops.
		scoopCount = 0;
		coneLayout = (LinearLayout) findViewById(R.id.cone_layout);
		firstScoopLayout = (LinearLayout) findViewById(R.id.first_scoop_layout);
		secondScoopLayout = (LinearLayout) findViewById(R.id.second_scoop_layout);
		thirdScoopLayout = (LinearLayout) findViewById(R.id.third_scoop_layout);
		fourthScoopLayout = (LinearLayout) findViewById(R.id.fourth_scoop_layout);
		fifthScoopLayout = (LinearLayout) findViewById(R.id.fifth_scoop_layout);
		iceCreamLayout = (FrameLayout) findViewById(R.id.ice_cream_layout);
		// These are the sizes the layout declares, which can be the MATCH_PARENT or WRAP_CONTENT
		// constants rather than pixels, because the view has not been measured yet in onCreate.
		iceCreamHeight = iceCreamLayout.getLayoutParams().height;
		iceCreamWidth = iceCreamLayout.getLayoutParams().width;

		IceTouch iceTouch = new IceTouch(this, coneLayout, firstScoopLayout, secondScoopLayout, thirdScoopLayout,
				fourthScoopLayout, fifthScoopLayout, iceCreamLayout);
		findViewById(R.id.btn_strawberry).setOnTouchListener(iceTouch);
		findViewById(R.id.btn_melon).setOnTouchListener(iceTouch);
		findViewById(R.id.btn_banana).setOnTouchListener(iceTouch);
		findViewById(R.id.btn_vanilla).setOnTouchListener(iceTouch);
		iceCreamLayout.setOnTouchListener(iceTouch);
	}

	/**
	 * Values are joined with a comma, so code 7 and value 2 go out as "7,2".
	 */
	public void iceCream(int code, int value) {
		sendToTV(code + "," + value);
	}

	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {
		// Guppi.receive calls this only for codes 3804 to 3806 and passes true when the second
		// value is "1". So "3805,1" sets canFlyingToRight, "3805,0" clears it, and any other code
		// changes nothing.
		switch (direction) {
		case 3804:
			canFlyingToLeft = isExist;
			break;
		case 3805:
			canFlyingToRight = isExist;
			break;
		case 3806:
			canFlyingToCenter = isExist;
			break;
		}
	}
}
