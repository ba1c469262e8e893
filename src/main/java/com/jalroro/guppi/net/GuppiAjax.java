/*
 * setIPAddress must come first: it posts the phone's IP and keeps the server URL that getImageURL
 * and uploadImage build their requests on. Each public call starts a thread of its own, so calls
 * do not wait for one another, and their answers may arrive in any order. All three calls go
 * through request, which turns any failure into null. Streams are read to their end by readAll.
 */
package com.jalroro.guppi.net;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the image web server, each call on a thread of its own. Answers go back to the open
 * screen as ACTION_RECEIVE broadcasts: CODE with URL (null when the server has no image for the
 * code), or GUBUN once an upload is saved.
 */
public class GuppiAjax {

	public static final String ACTION_RECEIVE = "com.jalroro.guppi.samsung.ajax.receive";

	private Context context;

	/**
	 * Volatile because it is set on the caller's thread and read on the request threads.
	 */
	private volatile String server = null;

	public GuppiAjax(Context context) {
		this.context = context;
	}

	/**
	 * Sends this phone's IP to url, which then serves the other calls.
	 */
	public void setIPAddress(final String url, final String ip) {
		server = url;
		new Thread() {
			@Override
			public void run() {
				// The IP goes out as the string's bytes in the platform's default charset, and the
				// server's answer is not used.
				request("POST", url + "/ip", ip.getBytes());
			}
		}.start();
	}

	public void getImageURL(final String code) {
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_RECEIVE);
				intent.putExtra("CODE", code);
				// The URL extra is the server's reply body. It is null when the call did not
				// return 200, for example for a code the server has no image for.
				intent.putExtra("URL", request("GET", server + "/image?code=" + encode(code), null));
				context.sendBroadcast(intent);
			}
		}.start();
	}

	public void uploadImage(final String screenMacAddress, final String phoneMacAddress, final String imageCode,
			final String gubun, final String path, final String fileName) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The whole file is read into memory before the request. A missing file ends
					// the thread with a printed stack trace and no broadcast.
					byte[] image = readAll(new FileInputStream(new File(path, fileName)));
					String url = server + "/upload?code=" + encode(imageCode) + "&screen=" + encode(screenMacAddress)
							+ "&phone=" + encode(phoneMacAddress) + "&gubun=" + encode(gubun);
					// GUBUN is broadcast only when the server answered 200, so a failed upload
					// never reaches finishSavingImage.
					if (request("POST", url, image) != null) {
						Intent intent = new Intent(ACTION_RECEIVE);
						intent.putExtra("GUBUN", gubun);
						context.sendBroadcast(intent);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The body of the server's answer, or null when the call failed.
	 */
	private static String request(String method, String url, byte[] body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (body != null) {
				// The body is written and closed before getResponseCode, which then completes the
				// request and waits for the answer.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status but 200, other 2xx codes included, counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int size;
		// Reads until read reports the end of the stream, then closes the stream it was given.
		while ((size = in.read(buffer)) > 0) {
			out.write(buffer, 0, size);
		}
		in.close();
		return out.toByteArray();
	}

	private static String encode(String value) {
		try {
			// UTF-8 is always supported, so the fallback is not reached in practice. Spaces become
			// "+" and "&" becomes "%26", which keeps a value from splitting the query.
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}
}
