/*
 * Plays a TV that polls the phone's XHR server while a websocket TV is also connected. It checks
 * that, once XHR has been used, the service queues outgoing messages for XHR instead of the
 * websocket.
 */
package com.jalroro.b2.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalroro.guppi.net.GuppiXHRServer;
import com.jalroro.guppi.service.samsung.GuppiService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuppiXHRServerTest {

	/**
	 * A TV's XHR request with this body; the response's body.
	 */
	private static String request(String body) throws Exception {
		// Every request is a POST; an empty body makes it a plain poll, and the status and CORS
		// header are asserted before the body is returned.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + GuppiXHRServer.PORT).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		assertEquals(200, connection.getResponseCode());
		assertEquals("*", connection.getHeaderField("Access-Control-Allow-Origin"));
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void tvTalksOverXhrOnceItHasUsedIt() throws Exception {
		Host host = new Host(true);
		host.application.startService(new Intent(host.application, GuppiService.class));
		host.step();
		TvStandIn.PhoneLink tv = host.tv();

		// The first poll picks up OPEN, which was queued before any request arrived.
		assertEquals("OPEN", request(""));
		// The reply to a message is empty because nothing is queued; the message itself comes back
		// as an xhr.receive broadcast.
		assertEquals("", request("1060"));
		host.await("xhr.receive", () -> host.broadcasts("xhr.receive").size() == 1);
		assertEquals("1060", host.broadcasts("xhr.receive").get(0).getStringExtra("DATA"));

		Intent send = new Intent("com.jalroro.guppi.samsung.send");
		send.putExtra("DATA", "3800,1");
		host.application.sendBroadcast(send);
		// Gives the service time to put the send broadcast into the XHR queue before the next
		// poll.
		host.run(300);
		assertEquals("3800,1", request(""));
		// The websocket TV got nothing, so the message went only to XHR.
		assertTrue(tv.received.isEmpty());
		host.close();
	}
}
