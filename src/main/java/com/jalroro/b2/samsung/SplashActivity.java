/*
 * Full-screen splash that, 800 ms after each resume, posts handler message 0, which starts
 * MainActivity and finishes the splash. onPause removes that pending message, closes the exit
 * dialog and finishes, so leaving early opens nothing. playVideo and the animation listener are
 * two other paths to the same hand-off: each starts MainActivity when playback or an animation
 * ends. raw2file and in2file copy a raw resource into a file in the app's files directory, which
 * is where playVideo looks for splash.mp4.
 */
package com.jalroro.b2.samsung;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.jalroro.guppi.Guppi;

import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Guppi {

	private SplashActivity self = this;

	private LinearLayout splashLayout = null;

	private CustomVideoView videoView = null;

	private Animation fadeOut = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ready();

		self.setContentView(R.layout.splash);

		splashLayout = (LinearLayout) self.findViewById(R.id.splash_layout);

		// Clears the force-not-fullscreen flag first so that setting FLAG_FULLSCREEN actually
		// takes effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-posted on every resume; the handler below acts on what = 0.
		handler.sendEmptyMessageDelayed(0, 800);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 0 is acted on; other codes fall through and do nothing.
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(self, MainActivity.class);
				startActivity(intent);
				self.finish();
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		if (dialogExit != null && dialogExit.isShowing()) {
			dialogExit.dismiss();
		}

		// Clears the base-class dialog references so this finishing screen doesn't keep them.
		dialogExit = null;
		btnExitOk = null;

		// Drops the pending MainActivity start, so that a splash left early doesn't open it.
		handler.removeMessages(0);

		// Finishing on pause means returning to the app never resumes this instance.
		self.finish();
	}

	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	Animation.AnimationListener listenerAnimation = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Intent intent = new Intent(self, MainActivity.class);
			startActivity(intent);
			self.finish();
		}
	};

	public void animate() {
	}

	public void playVideo() {
		String path = null;

		try {
			path = "splash.mp4";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, this resolves to <files dir>/splash.mp4. That is the same directory
		// openFileOutput writes to, so a file copied by in2file under that name is found here.
		path = self.getFilesDir().getAbsolutePath() + "/" + path;
		videoView.setVideoPath(path);

		// When playback completes, the same hand-off as the timed message runs: start
		// MainActivity, then finish the splash.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				Intent intent = new Intent(self, MainActivity.class);
				startActivity(intent);

				SplashActivity.this.finish();
			}
		});

		videoView.start();
	}

	/**
	 * 
	 * Raw To File
	 * */
	private void raw2file(int ResID, String fileName) throws Exception {
		// The opened stream is handed to in2file, which closes it on both success and failure.
		InputStream in = self.getResources().openRawResource(ResID);
		in2file(in, fileName);
	}

	@SuppressLint("WorldReadableFiles")
	private void in2file(InputStream in, String fileName) throws Exception {
		// Copies in 1024-byte chunks until read returns 0 or -1. For example, a 2500-byte resource
		// is written as 1024, 1024 and 452 bytes.
		byte[] tmp = new byte[1024]; // 파일에 쓸 용도의 배열
		int size = 0;
		OutputStream out = null;

		try {
			// openFileOutput creates the file in the app's files directory, or overwrites it if it
			// already exists.
			out = self.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			while ((size = in.read(tmp)) > 0) {
				out.write(tmp, 0, size);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			// On failure both streams are closed, any close error is ignored, and the original
			// exception is rethrown to the caller.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	@Override
	public void changeUI(int ui) {

	}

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
