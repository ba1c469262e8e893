/*
 * Runs one GuppiService under Host with a TvStandIn link on its websocket, and checks in turn: the
 * connection check; that another app's broadcasts neither reach the TV nor overhear it; both ways
 * of sending to the TV; the queue kept while screens are paused; and that losing Wi-Fi with no TV
 * stops the server. The steps share the one service and TV, so their order matters.
 */
package com.jalroro.b2.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalroro.guppi.service.samsung.GuppiService;
import com.jalroro.guppi.service.samsung.GuppiServiceAidl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.TvStandIn;

/**
 * GuppiService between the screens and a TV on its websocket. One service a JVM, so one test.
 */
@RunWith(RobolectricTestRunner.class)
public class GuppiServiceTest {

	@Test
	public void relaysBetweenScreensAndTv() throws Exception {
		Host host = new Host(true);
		host.application.startService(new Intent(host.application, GuppiService.class));
		// step creates the service that startService queued; until then nothing handles the app's
		// broadcasts.
		host.step();

		// Connection check: ws.close with CHECK only while no TV is connected.
		Intent check = new Intent("com.jalroro.guppi.samsung.connectioncheck");
		host.application.sendBroadcast(check);
		host.await("ws.close", () -> host.broadcasts("ws.close").size() == 1);
		assertEquals("CHECK", host.broadcasts("ws.close").get(0).getStringExtra("CHECK"));
		TvStandIn.PhoneLink tv = host.tv();
		host.application.sendBroadcast(check);
		// 300 ms gives a second check time to produce another ws.close, which must not come while
		// a TV is connected.
		host.run(300);
		assertEquals(1, host.broadcasts("ws.close").size());

		// Another app on the phone can neither send to the TV nor overhear what the TV sends.
		PackageInfo otherApp = new PackageInfo();
		otherApp.packageName = "other.app";
		otherApp.applicationInfo = new ApplicationInfo();
		otherApp.applicationInfo.packageName = otherApp.packageName;
		shadowOf(host.application.getPackageManager()).installPackage(otherApp);
		// A context of the other package sends and listens without the app's permission.
		Context other = host.application.createPackageContext(otherApp.packageName, 0);
		List<Intent> overheard = new ArrayList<>();
		other.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				overheard.add(intent);
			}
		}, new IntentFilter("com.jalroro.guppi.samsung.ws.receive"));
		Intent foreign = new Intent("com.jalroro.guppi.samsung.send");
		foreign.putExtra("DATA", "1040");
		// Had this reached the TV it would be the first message there, so fromPhone returning
		// "3802,1" next shows it was dropped.
		other.sendBroadcast(foreign);

		// To the TV: the send broadcast, and the binder.
		Intent send = new Intent("com.jalroro.guppi.samsung.send");
		send.putExtra("DATA", "3802,1");
		host.application.sendBroadcast(send);
		assertEquals("3802,1", host.fromPhone(tv));
		// onBind is called directly on the created service, and the stub's sendMessage reaches the
		// TV just as the broadcast does.
		GuppiServiceAidl.Stub.asInterface(host.service().onBind(new Intent())).sendMessage("3808,1");
		assertEquals("3808,1", host.fromPhone(tv));

		// From the TV: held while the screens are paused, then delivered in order.
		tv.send("1000");
		// One delivery while the screens are resumed shows the path works before the pause.
		host.await("ws.receive", () -> host.broadcasts("ws.receive").size() == 1);
		host.application.sendBroadcast(new Intent("com.jalroro.guppi.samsung.ws.pause"));
		// step lets the service handle the pause before the TV sends again, so the next two
		// messages are held.
		host.step();
		tv.send("1010");
		tv.send("1030");
		host.run(300);
		assertEquals(1, host.broadcasts("ws.receive").size());
		host.application.sendBroadcast(new Intent("com.jalroro.guppi.samsung.ws.resume"));
		host.await("the held messages", () -> host.broadcasts("ws.receive").size() == 3);
		assertEquals("1010", host.broadcasts("ws.receive").get(1).getStringExtra("DATA"));
		assertEquals("1030", host.broadcasts("ws.receive").get(2).getStringExtra("DATA"));
		// Checked last, after the TV has sent three messages, so any overheard one would be here
		// by now.
		assertTrue(overheard.isEmpty());

		// Wifi lost while no TV is connected: the server stops, so a TV can no longer connect.
		tv.closeBlocking();
		host.await("ws.close", () -> host.broadcasts("ws.close").size() == 2);
		ConnectivityManager connectivity = (ConnectivityManager) host.service().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		host.application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		host.step();
		// The server was stopped, so this connection never opens, and the ws.open count stays at
		// the one from the first TV.
		new TvStandIn.PhoneLink("127.0.0.1").connect();
		host.run(1000);
		assertEquals(1, host.broadcasts("ws.open").size());
		host.close();
	}
}
