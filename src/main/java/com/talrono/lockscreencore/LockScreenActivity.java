/*
 * Shows a full-screen lock screen that the user dismisses by drawing a pattern matching the one
 * stored in the "SettingPreference" preferences. onCreate sets the window flags and content, then
 * picks a background, wires the pattern listener and starts a banner ad with a fallback banner. A
 * phone-state listener registered in onCreate and removed in onDestroy dismisses the screen when a
 * call goes off-hook. Both dismiss paths call the same helper's unlock, set the unlocked flag and
 * finish the activity.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppSDK;
import com.talrono.app.lover.lockscreen.R;
import com.talrono.util.DisplayUtils;
import com.talrono.lock.screen.LockScreenLog;
import com.talrono.internal.Point;
import com.talrono.internal.widget.LockPatternView;
import com.talrono.internal.widget.PointEncoder;
import com.talrono.lock.screen.LockHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class LockScreenActivity extends Activity {
	LockPatternView patternView;
	SharedPreferences prefs;
	AdView adView;
	AdRequest adRequest;
	View adParent;
	CallStateListener callStateListener;

	/**
	 * Bound to the thread that builds the activity, the main thread, so the delayed pattern-clear
	 * runnable touches the view on the UI thread.
	 */
	Handler handler=new Handler();
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Power, volume and home keys are consumed here by returning true, so the framework does
		// not handle them while this activity has focus.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_POWER)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
			return true;
		}

		// all other keys are swallowed as well
		return false;
	}

	/**
	 * Set to true on both dismiss paths: a matching pattern and a call going off-hook.
	 */
	boolean unlocked = false;

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LockScreenLog.log("onDetachedFromWindow");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this,"YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);

		// A window feature must be requested before setContentView, which is why this precedes it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lock);
		prefs = getSharedPreferences("SettingPreference",
				Context.MODE_PRIVATE);
		setBackground();
		// The date and time views are shown unless their flags were stored as false, so a fresh
		// install shows both.
		findViewById(R.id.date).setVisibility(prefs.getBoolean("enable_date", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.time).setVisibility(prefs.getBoolean("enable_time", true) ? View.VISIBLE : View.GONE);

		mHelper = new LockHelper();
		mHelper.attach(this);
		patternView = (LockPatternView) findViewById(R.id.pattern);
		patternView.setPracticeMode(true);
		patternView.setTactileFeedbackEnabled(true);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternCleared() {

			}

			@Override
			public void onPatternDetected(List<Point> pattern) {
				// A missing stored pattern reads as the empty string, so a null encoding never
				// matches.
				String enteredPattern = PointEncoder.encodePoints(pattern);
				String savedPattern = prefs.getString("Pattern", "");
				if (enteredPattern != null && enteredPattern.equals(savedPattern)) {
					mHelper.unlock();
					unlocked = true;
					finish();
				} else {

					((Vibrator) getSystemService(Service.VIBRATOR_SERVICE))
							.vibrate(300);
					// After a wrong pattern the device vibrates for 300 ms and the drawing stays
					// visible for one second before being cleared, unless it was already cleared.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (patternView.hasPattern()) {
								patternView.clearPattern();
								patternView.invalidate();
							}
						}
					}, 1000);

				}

			}
		});
		adParent = findViewById(R.id.adParent);
		adView = new AdView(LockScreenActivity.this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		((RelativeLayout) adParent).addView(adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				// A loaded ad replaces the fallback banner by hiding it.
				adParent.setVisibility(View.VISIBLE);
				findViewById(R.id.startAppBanner).setVisibility(View.GONE);
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int arg0) {
				// On failure the ad view is hidden but its parent stays visible so the fallback
				// banner inside the layout can show.
				adView.setVisibility(View.GONE);
				adParent.setVisibility(View.VISIBLE);
				findViewById(R.id.startAppBanner).setVisibility(View.VISIBLE);

				super.onAdFailedToLoad(arg0);
			}

		});
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("9338E7CC7AFEDA2321867441F706D0A9")
				.addTestDevice("7604082D2D60365E87ED6611623A9269")
				.addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
				.addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B")
				.addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
				.addTestDevice("15074418AF396D874C0912E5E7B18E74").build();
		adView.loadAd(adRequest);
		callStateListener = new CallStateListener();
		patternView.setPracticeMode(true);
		// Listening for call state lets an answered or outgoing call dismiss the lock screen;
		// onDestroy passes LISTEN_NONE to stop it.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);


	}

	/**
	 * Reads the whole stream into memory and decodes it twice: first only the bounds, to pick a
	 * sample size for the requested size, then the pixels. Any exception is printed and null is
	 * returned, so callers must accept a null bitmap.
	 */
	public Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) {

		Bitmap bmp = null;
		byte[] data = new byte[0];
		try {

			int nRead;
			byte[] buffer = new byte[1024];
			int sizeRead = 0;
			while ((nRead = inputStream.read(buffer)) > -1) {
				if(nRead == 0)
					continue;
				byte[] tmp;
				// The buffer doubles past the needed size: reading 1024 bytes into the empty array
				// allocates 2048, a second 1024 fits, and a third read grows it to 6144.
				if(sizeRead + nRead > data.length) {
					tmp = new byte[(sizeRead + nRead) * 2];
					System.arraycopy(data, 0, tmp, 0, sizeRead);
				} else {
					tmp = data;
				}

				System.arraycopy(buffer, 0, tmp, sizeRead, nRead);
				sizeRead += nRead;
				data = tmp;
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in; no pixels
			// are allocated.
			BitmapFactory.decodeByteArray(data, 0, sizeRead, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bmp = BitmapFactory.decodeByteArray(data, 0, sizeRead, options);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}
	/**
	 * Returns 1 unless the image exceeds the target in either dimension, then the smaller of the
	 * two rounded ratios. For a 3000x4000 image and a 1080x1920 target: heightRatio = round(2.08)
	 * = 2, widthRatio = round(2.78) = 3, so the result is 2.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	/**
	 * A stored, existing background file is decoded at screen size; an IOException returns without
	 * any background. An empty path or a missing file falls through to a random bundled drawable.
	 */
	private void setBackground() {
		android.graphics.Point point = DisplayUtils.getScreenSize(this);

		String bgPath = prefs.getString("BACKGROUND", "");
		if (!TextUtils.isEmpty(bgPath)) {
			File file = new File(bgPath);
			if (file.exists()) {
				try {

					InputStream inputStream = new FileInputStream(file);
				Bitmap	bgBitmap = decodeSampledBitmap(inputStream, point.x,
								point.y);
					inputStream.close();
					ImageView imageView = (ImageView) findViewById(R.id.layout_parent);
					imageView.setImageBitmap(bgBitmap);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		Random random = new Random();
		// nextInt(21) yields 0 to 20, so the index runs from 1 to 21 and resource names "a1" to
		// "a21" are looked up.
		int bgIndex=random.nextInt(21) + 1;
		// getIdentifier returns 0 when no drawable by that name exists.
		int resId = getResources().getIdentifier("a"+bgIndex,"drawable",getPackageName());
		LockScreenLog.log( "resourceId " + resId);
		ImageView imageView = (ImageView) findViewById(R.id.layout_parent);
		imageView.setImageResource(resId);

	}



	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
	}


	private LockHelper mHelper;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The application object is told that the user left through the home button.
		Log.d("HOME", "onUserLeaveHint");

		((MyApplication) getApplication()).onHomePressed();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The incoming intent is given a new action and sent as a broadcast instead of being
		// handled here.
		intent.setAction("com.ptech.app.lockscreen.receiver.CUSTOM_INTENT");
		sendBroadcast(intent);
	}

	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Only the off-hook state dismisses the screen; ringing and idle states are ignored.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				mHelper.unlock();
				unlocked = true;
				finish();
				break;
			}

		}

	}
}
