/*
 * Polls the top activity every 50 ms of host.run. Each new one gets 200 ms more to settle before
 * its visible texts are printed and its content view is drawn into a PNG.
 */
package com.jalroro.b2.samsung;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app, with Robolectric as the phone: mvn test -Dtest=RunApp -Drun.seconds=60
 * (surefire's default includes leave it out of the tests). It opens the launcher activity, then
 * for run.seconds creates what the app starts, and prints each screen it shows with its texts,
 * saving a picture of it as target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Host host = new Host(true);
		host.open(host.application.getPackageManager().getLaunchIntentForPackage(host.application.getPackageName()));
		List<Activity> shown = new ArrayList<>();
		// The loop ends on wall-clock time, not on the time host.run advances. With run.seconds
		// unset it lasts 30 s, which is 30,000 ms from the start.
		for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 30); System.currentTimeMillis() < end;) {
			host.run(50);
			Activity top = host.top();
			// The contains check compares by identity, as Activity keeps Object's equals. A screen
			// opened again as a new instance is dumped again and overwrites its PNG, but the same
			// instance coming back to the top is not.
			if (top != null && !shown.contains(top)) {
				shown.add(top);
				host.run(200);
				show(top);
			}
		}
		host.close();
	}

	private static void show(Activity screen) throws Exception {
		View content = screen.findViewById(android.R.id.content);
		List<String> texts = new ArrayList<>();
		texts(content, texts);
		System.out.println("PHONE SHOWS " + screen.getClass().getSimpleName() + " " + texts);
		// Math.max keeps the bitmap at least 1×1, because createBitmap throws for a zero width or
		// height, as a view that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + screen.getClass().getSimpleName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
