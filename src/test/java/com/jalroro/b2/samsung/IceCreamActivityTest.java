package com.jalroro.b2.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class IceCreamActivityTest {

	/**
	 * Sends a press at the first point and a release at the second, with no moves between, so the
	 * view judges the drag by its end points alone. Equal points make a tap.
	 */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void scoopsStackAndThrowsGoWhereTheTvAllows() throws Exception {
		Host host = new Host(true);
		host.open(MainActivity.class);
		TvStandIn.PhoneLink tv = host.tv();
		tv.send("1060");
		host.await("the ice cream screen", () -> host.top() instanceof IceCreamActivity);
		IceCreamActivity iceCream = (IceCreamActivity) host.top();
		host.run(100);

		drag(iceCream.findViewById(R.id.btn_banana), 10, 10, 10, 10);
		assertEquals("3802,1", host.fromPhone(tv));
		assertEquals(1, IceCreamActivity.scoopCount);
		assertEquals(View.VISIBLE, IceCreamActivity.firstScoopLayout.getVisibility());

		// Down goes to the trash whatever the TV said; the cone is empty once the throw is over.
		drag(IceCreamActivity.iceCreamLayout, 50, 50, 50, 400);
		assertEquals("3808,1", host.fromPhone(tv));
		host.run(600);
		assertEquals(0, IceCreamActivity.scoopCount);
		assertEquals(View.INVISIBLE, IceCreamActivity.firstScoopLayout.getVisibility());

		// Up-left flies left only once the TV has said that side is there.
		drag(IceCreamActivity.iceCreamLayout, 300, 300, 100, 100);
		host.run(300);
		assertTrue(tv.received.isEmpty());
		tv.send("3804,1");
		host.await("the left side", () -> iceCream.canFlyingToLeft);
		drag(IceCreamActivity.iceCreamLayout, 300, 300, 100, 100);
		assertEquals("3804,1", host.fromPhone(tv));
		host.close();
	}
}
