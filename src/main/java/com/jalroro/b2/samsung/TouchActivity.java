package com.jalroro.b2.samsung;

import android.os.Bundle;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.ui.PointerCanvas;

/**
 * Touch mode screen: the ring is drawn where the finger is, and each point goes to the TV as
 * "code,x,y".
 */
public class TouchActivity extends Guppi {

	public static final int TOUCH_DOWN = 2000;

	public static final int TOUCH_MOVE = 2001;

	public static final int TOUCH_UP = 2002;

	private PointerCanvas pointerCanvas;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ready();
		setContentView(R.layout.touch);
		pointerCanvas = new PointerCanvas(this);
		addContentView(pointerCanvas, new android.view.ViewGroup.LayoutParams(-1, -1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGuppi();
	}

	@Override
	protected void onPause() {
		destroy();
		super.onPause();
	}

	private void touch(int code, float x, float y) {
		pointerCanvas.setDraw(x, y);
		sendToTV(code + "," + (int) x + "," + (int) y);
	}

	@Override
	public void onTouchDownEvent(float x, float y) {
		touch(TOUCH_DOWN, x, y);
	}

	@Override
	public void onTouchMoveEvent(float x, float y) {
		touch(TOUCH_MOVE, x, y);
	}

	@Override
	public void onTouchUpEvent(float x, float y) {
		touch(TOUCH_UP, x, y);
	}

	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {

	}

	@Override
	public void changeUI(int ui) {

	}

	@Override
	public void setTitles(String[] titles) {

	}

	@Override
	public void isLoginFacebook(boolean isLogin) {

	}

	@Override
	public void setImageFromServer(String code, String url) {

	}

	@Override
	public void finishSavingImage(String type) {

	}
}
