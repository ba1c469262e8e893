/*
 * Screens call ready() to start GuppiService, loadGuppi() when they come to the front and
 * destroy() when they leave it. In between, one receiver turns websocket and XHR messages into
 * changeUI or setStateOfDirection through receive. The same receiver turns image-server answers
 * into setImageFromServer or finishSavingImage. Outgoing data goes the other way as a send
 * broadcast through sendToTV, and touches reach the subclass hooks through onTouchEvent.
 */
package com.jalroro.guppi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalroro.guppi.net.GuppiAjax;
import com.jalroro.guppi.service.samsung.GuppiService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Base of every screen. It starts GuppiService, turns what the TV sends into changeUI and
 * setStateOfDirection, and sends what the screen does back to the TV through the service.
 */
public abstract class Guppi extends Activity {

	public static final String TAG_NAME = "GUPPI";

	/**
	 * Signature permission that the app's own broadcasts carry and its receivers ask of senders.
	 */
	public static final String PERMISSION = "com.jalroro.guppi.samsung.permission";

	protected SharedPreferences pref = null;

	protected SharedPreferences.Editor editor = null;

	protected PackageInfo info = null;

	protected int soundCameraBeep = 0;

	protected Dialog dialogProgress = null;

	protected Dialog dialogExit = null;

	protected Button btnExitOk = null;

	private SoundPool soundPool = null;

	private BroadcastReceiver receiver = null;

	/**
	 * The first IPv4 address of this phone that is not a loopback address, or null.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Interfaces and their addresses are searched in the order the system lists them, and
			// the first match is returned; IPv6 and loopback addresses are skipped.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A failure while listing interfaces is printed and ends in null, the same result as
			// finding no address.
			e.printStackTrace();
		}
		return null;
	}

	protected void ready() {
		// Starting a service that already runs does not create a second instance, so every screen
		// can call this in onCreate.
		startService(new Intent(this, GuppiService.class));
	}

	protected void setCommonResources() throws Exception {
		info = getPackageManager().getPackageInfo(getPackageName(), 0);
		if (soundPool == null) {
			// The pool is reused on later calls and plays at most one stream at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}
	}

	public SoundPool getSoundPool() {
		return soundPool;
	}

	protected void setPreference() {
		// The file is private to the app, and changes made through editor are saved only once the
		// caller commits or applies them.
		pref = getSharedPreferences("GUPPI", Activity.MODE_PRIVATE);
		editor = pref.edit();
	}

	/**
	 * Listens for the TV and the image server, then lets GuppiWebsocketServer deliver what it
	 * queued while no screen listened.
	 */
	protected void loadGuppi() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Image-server answers carry either GUBUN, after an upload was saved, or CODE with
				// URL, after a lookup; the URL extra can be null.
				if (intent.getAction().equals(GuppiAjax.ACTION_RECEIVE)) {
					if (intent.hasExtra("GUBUN")) {
						finishSavingImage(intent.getStringExtra("GUBUN"));
					} else {
						setImageFromServer(intent.getStringExtra("CODE"), intent.getStringExtra("URL"));
					}
				} else {
					// Both ws.receive and xhr.receive land here, so a screen does not depend on
					// which way the TV talks.
					receive(intent.getStringExtra("DATA"));
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.jalroro.guppi.samsung.ws.receive");
		filter.addAction("com.jalroro.guppi.samsung.xhr.receive");
		filter.addAction(GuppiAjax.ACTION_RECEIVE);
		// Only broadcasts from senders holding PERMISSION reach this receiver, so other apps
		// cannot feed it TV messages.
		registerReceiver(receiver, filter, PERMISSION, null);
		// Sent only after registering, so the messages released on resume arrive at a receiver
		// that is already listening.
		sendBroadcast(new Intent("com.jalroro.guppi.samsung.ws.resume"));
	}

	public void destroy() {
		// The pause goes out first, so the TV's later messages are queued rather than broadcast to
		// no receiver. The null check lets a second call skip unregisterReceiver, which throws for
		// a receiver that is not registered.
		sendBroadcast(new Intent("com.jalroro.guppi.samsung.ws.pause"));
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * A message is a code, then its values, comma-separated.
	 */
	private void receive(String data) {
		try {
			String[] values = data.split(",");
			// A first value that is not a number, such as "abc", throws here, and the catch drops
			// the message.
			int code = Integer.parseInt(values[0].trim());
			// "1040" calls changeUI(1040). "3804,1" calls setStateOfDirection(3804, true),
			// "3804,0" passes false, and "3804" alone is dropped. Codes outside both ranges are
			// ignored.
			if (code >= 1000 && code <= 1060) {
				changeUI(code);
			} else if (code >= 3804 && code <= 3806 && values.length > 1) {
				setStateOfDirection(code, values[1].trim().equals("1"));
			}
		} catch (NumberFormatException e) {
		}
	}

	public void sendToTV(String data) {
		// GuppiService relays this broadcast to the TV, over the websocket or into the XHR queue,
		// whichever the TV uses.
		Intent intent = new Intent("com.jalroro.guppi.samsung.send");
		intent.putExtra("DATA", data);
		sendBroadcast(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down, move and up are relayed; cancel and the extra-finger pointer actions fall
		// through, and the coordinates are always those of the first pointer.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDownEvent(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMoveEvent(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			onTouchUpEvent(event.getX(), event.getY());
			break;
		}
		// The hooks do not decide the result; it is whatever Activity's own handling returns.
		return super.onTouchEvent(event);
	}

	protected abstract void setStateOfDirection(int direction, boolean isExist);

	public abstract void changeUI(int ui);

	public abstract void setTitles(String[] titles);

	public abstract void onTouchDownEvent(float x, float y);

	public abstract void onTouchMoveEvent(float x, float y);

	public abstract void onTouchUpEvent(float x, float y);

	public abstract void isLoginFacebook(boolean isLogin);

	public abstract void setImageFromServer(String code, String url);

	public abstract void finishSavingImage(String type);
}
