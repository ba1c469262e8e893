/*
 * Gives each mode screen one lifecycle. onCreate starts GuppiService through ready() before it
 * shows the layout passed to the constructor. onResume registers for TV messages, and onPause
 * unregisters them. Subclasses pass only a layout and override just the hooks they need.
 */
package com.jalroro.b2.samsung;

import android.os.Bundle;

import com.jalroro.guppi.Guppi;

/**
 * A control screen that the TV switches to: it shows its layout and keeps the TV connected while
 * it is resumed. The hooks that a screen does not use stay empty.
 */
public abstract class ControlActivity extends Guppi {

	private final int layout;

	protected ControlActivity(int layout) {
		this.layout = layout;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ready();
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGuppi();
	}

	@Override
	protected void onPause() {
		// destroy() runs before super.onPause, so the service is told that no screen listens as
		// soon as this screen leaves the front, and it can queue the TV's next messages.
		destroy();
		super.onPause();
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
	public void onTouchDownEvent(float x, float y) {

	}

	@Override
	public void onTouchMoveEvent(float x, float y) {

	}

	@Override
	public void onTouchUpEvent(float x, float y) {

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
