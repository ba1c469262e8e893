/*
 * Supplies only the canvas layout; everything else comes from ControlActivity.
 */
package com.jalroro.b2.samsung;

/**
 * Canvas mode screen: it shows its mode and keeps the TV connected.
 */
public class CanvasActivity extends ControlActivity {

	public CanvasActivity() {
		super(R.layout.canvas);
	}
}
