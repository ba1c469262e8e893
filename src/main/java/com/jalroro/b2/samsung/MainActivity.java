/*
 * Landing screen that, while in the foreground, runs a UPnP search for one service type and
 * answers each SSDP response by sending connect requests to the responding host. onResume builds
 * and starts a new searcher, loads shared resources, shows the version, stores the screen size and
 * density in preferences and loads a beep sound. onPause closes and drops the searcher and
 * dismisses the progress dialog. changeUI maps a numeric mode code to one of six control screens,
 * starts it and finishes this one.
 */
package com.jalroro.b2.samsung;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.upnp.UPnPResponseListener;
import com.jalroro.guppi.upnp.UPnPSearcherImpl;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public class MainActivity extends Guppi {
	////////////////////////////////////////////////////////////////////////////
	// Member Variables
	////////////////////////////////////////////////////////////////////////////
	private MainActivity self = this;

	/**
	 * Created fresh in each onResume and closed and nulled in onPause, so it only exists while the
	 * screen is resumed.
	 */
	private UPnPSearcherImpl searcher;

	private String SERVICE_TYPE_FILTER = "urn:samsung.com:service:MultiScreenService:1";

	////////////////////////////////////////////////////////////////////////////
	// Override Methods
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ready();
		setContentView(R.layout.main);
	}

	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// A new searcher on every resume, because onPause closed and discarded the previous
			// one.
			searcher = new UPnPSearcherImpl(SERVICE_TYPE_FILTER);
			searcher.setOnResponseListener(upnpResponseListener);
			searcher.start();

			setCommonResources();
			loadGuppi();

			TextView mainVersion = (TextView) self.findViewById(R.id.main_version);
			mainVersion.setText("v" + info.versionName);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display display = self.getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);

			// Without an editor the putInt calls below would throw, and the catch would skip the
			// remaining setup, including the sound load.
			if (editor == null) {
				setPreference();
			}

			// commit writes the three values synchronously before the sound is loaded.
			editor.putInt("WIDTH", display.getWidth());
			editor.putInt("HEIGHT", display.getHeight());
			editor.putInt("DENSITY", displayMetrics.densityDpi);
			editor.commit();

			soundCameraBeep = getSoundPool().load(self, R.raw.camera_beep, 1);
		} catch (Exception e) {
			// Any failure here is only logged; the screen stays up with whatever steps had already
			// completed.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Closing and nulling together makes the listener's null check skip responses that arrive
		// after pausing.
		if (searcher != null) {
			searcher.close();
			searcher = null;
		}

		if (dialogProgress != null && dialogProgress.isShowing()) {
			dialogProgress.dismiss();
		}

		destroy();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		self.finish();

		super.onDestroy();
	}

	////////////////////////////////////////////////////////////////////////////
	// Other Methods
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void changeUI(int ui) {
		// Dismissed first so the dialog isn't left showing over a finished activity.
		if (dialogProgress != null && dialogProgress.isShowing()) {
			dialogProgress.dismiss();
		}

		// Every known code starts its screen and finishes this one, so Back doesn't return here.
		// Any other code only dismisses the dialog. For example, 1040 also stores CANVAS_MODE = 2
		// before opening the canvas screen.
		switch (ui) {
		// Touch Mode : 터치 모드
		case 1000:
			Intent intentTouch = new Intent(self, TouchActivity.class);
			startActivity(intentTouch);
			finish();
			break;

		// Joy Pad Mode : 키 모드
		case 1010:
			Intent intentKey = new Intent(self, JoypadActivity.class);
			startActivity(intentKey);
			finish();
			break;

		// Keyboard Mode : 키보드 모드
		case 1030:
			Intent intentKeyboard = new Intent(self, KeyboardActivity.class);
			startActivity(intentKeyboard);
			finish();
			break;

		// Canvas Mode : 캔버스 모드
		case 1040:
			// Without an editor the canvas screen still opens, but no canvas mode is stored.
			if (editor != null) {
				editor.putInt("CANVAS_MODE", 2);
				editor.commit();
			}

			Intent intentCanvas = new Intent(self, CanvasActivity.class);
			startActivity(intentCanvas);
			finish();
			break;

		// Remote Mode : 원격지원 모드
		case 1050:
			Intent intentRemote = new Intent(self, RemoteActivity.class);
			startActivity(intentRemote);
			finish();
			break;

		case 1060:
			Intent intentIcecream = new Intent(self, IceCreamActivity.class);
			startActivity(intentIcecream);
			finish();
			break;

		default:
			break;
		}
	}

	private UPnPResponseListener upnpResponseListener = new UPnPResponseListener() {
		@Override
		public void onReceiveResponsePacket(SSDPPacket ssdpPacket) {
			try {
				// Responses can still arrive after onPause has nulled the searcher; those are
				// dropped here.
				if (searcher != null) {
					Log.d(TAG_NAME, "============================== ssdpPacket.getRemoteAddress() = " + ssdpPacket.getRemoteAddress() + ", searcher.getTVPortNumber() = " + searcher.getTVPortNumber());
					searcher.sendData("http://" + ssdpPacket.getRemoteAddress() + ":" + searcher.getTVPortNumber() + "/ws/app/111399002298/connect", new String[] {"VendorID", "ProductID", "DeviceName"}, new String[] {"VendorMe", "SMARTDev", Guppi.getLocalIpAddress(self)});
					searcher.sendData("http://" + ssdpPacket.getRemoteAddress() + ":" + searcher.getTVPortNumber() + "/ws/app/2014wintergames/connect", new String[] {"VendorID", "ProductID", "DeviceName"}, new String[] {"VendorMe", "SMARTDev", Guppi.getLocalIpAddress(self)});
					searcher.sendData("http://" + ssdpPacket.getRemoteAddress() + ":" + searcher.getTVPortNumber() + "/ws/app/111399002298_1.036/connect", new String[] {"VendorID", "ProductID", "DeviceName"}, new String[] {"VendorMe", "SMARTDev", Guppi.getLocalIpAddress(self)});
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void setTitles(String[] titles) {

	}

	@Override
	public void onTouchDownEvent(float x, float y) {

	}

	@Override
	public void onTouchMoveEvent(float x, float y) {

	}

	@Override
	public void onTouchUpEvent(float x, float y) {

	}

	@Override
	public void isLoginFacebook(boolean isLogin) {

	}

	@Override
	public void setImageFromServer(String code, String url) {

	}

	@Override
	public void finishSavingImage(String type) {

	}
}
