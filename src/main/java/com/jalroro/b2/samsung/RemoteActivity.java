/*
 * Supplies only the remote layout; everything else comes from ControlActivity.
 */
package com.jalroro.b2.samsung;

/**
 * Remote mode screen: it shows its mode and keeps the TV connected.
 */
public class RemoteActivity extends ControlActivity {

	public RemoteActivity() {
		super(R.layout.remote);
	}
}
