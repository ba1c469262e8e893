/*
 * Lays a full-screen PointerCanvas over the touch layout and relays every touch that
 * Guppi.onTouchEvent reports. Each touch moves the drawn ring and sends TOUCH_DOWN, TOUCH_MOVE or
 * TOUCH_UP with its coordinates.
 */
package com.jalroro.b2.samsung;

import android.os.Bundle;
import android.view.ViewGroup;

import com.jalroro.guppi.ui.PointerCanvas;

/**
 * Touch mode screen: the ring is drawn where the finger is, and each point goes to the TV as
 * "code,x,y".
 */
public class TouchActivity extends ControlActivity {

	public static final int TOUCH_DOWN = 2000;

	public static final int TOUCH_MOVE = 2001;

	public static final int TOUCH_UP = 2002;

	private PointerCanvas pointerCanvas;

	public TouchActivity() {
		super(R.layout.touch);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		pointerCanvas = new PointerCanvas(this);
		// addContentView puts the canvas on top of the layout that ControlActivity already set, so
		// it must run after super.onCreate.
		addContentView(pointerCanvas, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void touch(int code, float x, float y) {
		pointerCanvas.setDraw(x, y);
		// The casts drop the fraction, so a move at 120.8, 45.3 goes out as "2001,120,45".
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
}
