/*
 * Checks single screens on Robolectric: the splash's full-screen flag and its timed hand-over to
 * MainActivity, and the display size MainActivity writes to the GUPPI preferences. It also checks
 * which activity and first label each changeUI mode code opens, and the coordinates TouchActivity
 * sends on press and release. Each test builds and closes its own Host. Only the touch test passes
 * true and reads from host.tv().
 */
package com.jalroro.b2.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void splashIsFullScreenAndGivesWayToMainAfter800ms() throws Exception {
		Host host = new Host(false);
		Activity splash = host.open(SplashActivity.class);
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// 700 ms is short of the 800 ms hand-over, so nothing may have been started yet. The next
		// 200 ms brings the clock to 900 ms, past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNull(shadowOf(host.application).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		host.step();
		assertTrue(splash.isFinishing());
		assertTrue(host.top() instanceof MainActivity);
		host.close();
	}

	@Test
	public void mainShowsTheVersionAndStoresTheScreenSize() throws Exception {
		Host host = new Host(false);
		Activity main = host.open(MainActivity.class);
		assertEquals("v1.0", ((TextView) main.findViewById(R.id.main_version)).getText().toString());
		SharedPreferences pref = host.application.getSharedPreferences("GUPPI", Activity.MODE_PRIVATE);
		// The 0 defaults make a missing WIDTH, HEIGHT or DENSITY key fail unless the display
		// itself reports 0.
		assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(), pref.getInt("WIDTH", 0));
		assertEquals(main.getWindowManager().getDefaultDisplay().getHeight(), pref.getInt("HEIGHT", 0));
		assertEquals(main.getResources().getDisplayMetrics().densityDpi, pref.getInt("DENSITY", 0));
		host.close();
	}

	@Test
	public void changeUIOpensEachModeScreenWithItsLayout() throws Exception {
		Host host = new Host(false);
		// Each row holds a mode code for changeUI, the activity it must open and the string
		// resource that activity's first content child must show. For example, 1040 must finish
		// MainActivity and leave CanvasActivity on top showing mode_canvas.
		Object[][] modes = {{1000, TouchActivity.class, R.string.mode_touch}, {1010, JoypadActivity.class, R.string.mode_joypad},
				{1030, KeyboardActivity.class, R.string.mode_keyboard}, {1040, CanvasActivity.class, R.string.mode_canvas},
				{1050, RemoteActivity.class, R.string.mode_remote}};
		for (Object[] mode : modes) {
			// A fresh MainActivity is opened for each mode, since changeUI finishes the one it
			// runs on.
			MainActivity main = (MainActivity) host.open(MainActivity.class);
			main.changeUI((Integer) mode[0]);
			host.step();
			assertTrue(main.isFinishing());
			Activity screen = host.top();
			assertEquals(mode[1], screen.getClass());
			TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(screen.getString((Integer) mode[2]), text.getText().toString());
			host.close();
		}
	}

	@Test
	public void touchSendsThePointToTheTv() throws Exception {
		Host host = new Host(true);
		Activity touch = host.open(TouchActivity.class);
		TvStandIn.PhoneLink tv = host.tv();
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
		assertEquals(TouchActivity.TOUCH_DOWN + ",120,340", host.fromPhone(tv));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 125, 345, 0));
		assertEquals(TouchActivity.TOUCH_UP + ",125,345", host.fromPhone(tv));
		host.close();
	}
}
