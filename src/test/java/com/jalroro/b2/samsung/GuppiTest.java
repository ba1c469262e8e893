/*
 * Checks that TV messages switch screens. Messages that are not switches leave the main screen
 * open. 1040 opens CanvasActivity, finishes the main screen and stores CANVAS_MODE 2. 1060 opens
 * IceCreamActivity.
 */
package com.jalroro.b2.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuppiTest {

	@Test
	public void tvMessagesSwitchTheScreen() throws Exception {
		Host host = new Host(true);
		Activity main = host.open(MainActivity.class);
		TvStandIn.PhoneLink tv = host.tv();

		tv.send("1020");
		tv.send("abc");
		// "abc" fails to parse and is dropped, and 300 ms gives both messages time to act if they
		// were going to.
		host.run(300);
		assertSame(main, host.top());
		assertFalse(main.isFinishing());

		tv.send("1040");
		host.await("the canvas screen", () -> host.top() instanceof CanvasActivity);
		assertTrue(main.isFinishing());
		assertEquals(2, host.application.getSharedPreferences("GUPPI", Activity.MODE_PRIVATE).getInt("CANVAS_MODE", 0));

		// The canvas screen is finished and a new main screen opened, so 1060 again reaches a main
		// screen.
		host.top().finish();
		main = host.open(MainActivity.class);
		tv.send("1060");
		host.await("the ice cream screen", () -> host.top() instanceof IceCreamActivity);
		assertTrue(main.isFinishing());
		host.close();
	}
}
