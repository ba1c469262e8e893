/*
 * Drives GuppiAjax end to end through the app's ajax.send broadcasts, against ImageServerStandIn
 * on port 8090. The phone's IP is posted, a file is uploaded, its URL is fetched and the bytes
 * there are compared. A code that was never uploaded comes back with a null URL. ImageScreen
 * records the callbacks that the answers trigger.
 */
package com.jalroro.b2.samsung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ImageServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuppiAjaxTest {

	/**
	 * A screen that keeps what the image server's answers hand it.
	 */
	public static class ImageScreen extends MainActivity {
		String code, url, savedType;

		@Override
		public void setImageFromServer(String code, String url) {
			this.code = code;
			this.url = url;
		}

		@Override
		public void finishSavingImage(String type) {
			savedType = type;
		}
	}

	private static void ajax(Host host, String... extras) {
		Intent intent = new Intent("com.jalroro.guppi.samsung.ajax.send");
		// Extras come in name, value pairs, so the arguments must be even in number.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		host.application.sendBroadcast(intent);
	}

	@Test
	public void uploadedImageIsServedAtTheUrlTheScreenGets() throws Exception {
		ImageServerStandIn server = new ImageServerStandIn(8090);
		Host host = new Host(true);
		ImageScreen screen = (ImageScreen) host.open(ImageScreen.class);
		// The upload reads FILE_NAME from this folder, so the image is written there first.
		File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/B2");
		folder.mkdirs();
		byte[] image = {1, 2, 3, 4, 5};
		try (FileOutputStream out = new FileOutputStream(new File(folder, "shot.png"))) {
			out.write(image);
		}

		ajax(host, "TYPE", "SET_IPADDRESS", "URL", "http://127.0.0.1:8090", "IP", "192.0.2.7");
		// Each call runs on a thread of its own, so waiting for the IP keeps the upload from
		// reaching the server before the IP post.
		host.await("the IP at the server", () -> "192.0.2.7".equals(server.ip));
		ajax(host, "TYPE", "UPLOAD_IMAGE", "SCREEN_MAC_ADDRESS", "tv", "PHONE_MAC_ADDRESS", "phone", "IMAGE_CODE", "c7",
				"GUBUN", "PHOTO", "FILE_NAME", "shot.png");
		host.await("finishSavingImage", () -> screen.savedType != null);
		assertEquals("PHOTO", screen.savedType);

		ajax(host, "TYPE", "GET_IMAGE_URL", "CODE", "c7");
		host.await("setImageFromServer", () -> screen.code != null);
		assertEquals("c7", screen.code);
		assertArrayEquals(image, new URL(screen.url).openStream().readAllBytes());

		ajax(host, "TYPE", "GET_IMAGE_URL", "CODE", "c8");
		// screen.code still holds c7, so the wait must look for c8 itself rather than any code
		// that is not null.
		host.await("setImageFromServer", () -> "c8".equals(screen.code));
		assertNull(screen.url);
		host.close();
		server.close();
	}
}
