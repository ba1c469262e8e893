/*
 * Supplies only the joypad layout; everything else comes from ControlActivity.
 */
package com.jalroro.b2.samsung;

/**
 * Joypad mode screen: it shows its mode and keeps the TV connected.
 */
public class JoypadActivity extends ControlActivity {

	public JoypadActivity() {
		super(R.layout.joypad);
	}
}
