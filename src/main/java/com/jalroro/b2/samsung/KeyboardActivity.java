/*
 * Supplies only the keyboard layout; everything else comes from ControlActivity.
 */
package com.jalroro.b2.samsung;

/**
 * Keyboard mode screen: it shows its mode and keeps the TV connected.
 */
public class KeyboardActivity extends ControlActivity {

	public KeyboardActivity() {
		super(R.layout.keyboard);
	}
}
