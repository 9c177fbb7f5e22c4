/*
 * Runs the settings screen for the lock screen and keeps every choice in the "SettingPreference"
 * SharedPreferences file under the keys "check_box", "Pattern", "BACKGROUND", "Pin_on_status",
 * "enable_date" and "enable_time". Turning the lock on needs a saved pattern. If there is none,
 * SetPatternActivity is opened with request code 11, and onActivityResult reads the preferences
 * again before restartLockService starts or stops LockScreenService. Picking a background uses
 * request code 10, copies the chosen image into private storage and stores its path. The screen
 * also shows a banner ad, keeps an interstitial loaded and may offer a rating prompt when Back is
 * pressed.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.rating.core.AppRater;
import com.rating.core.RateTrigger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.iinmobi.adsdklib.AdSdk;
import com.startapp.android.publish.StartAppSDK;
import com.talrono.app.lover.lockscreen.R;
import com.talrono.lock.screen.LockScreenService;
import com.talrono.lock.screen.LockScreenLog;
import com.talrono.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {

	protected static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Each box's checked state mirrors the preferences: customBgCheckBox is checked when
	 * "BACKGROUND" is non-empty, and enableCheckBox is checked when "check_box" is true and
	 * "Pattern" is non-empty.
	 */
	CheckBox customBgCheckBox, enableCheckBox;
	/**
	 * Assigned in onCreate before any listener is attached; every listener and onActivityResult
	 * read it.
	 */
	SharedPreferences prefs;

	RelativeLayout setPatternButton = null;

	AdView adView;
	AdRequest adRequest;

	View adParent;
	/**
	 * Kept in a field so the listener set in loadInterstitial can reuse the same request for each
	 * later load.
	 */
	private AdRequest interstitialRequest = null;
	private InterstitialAd interstitialAd = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 comes from both background pickers in onCreate, and code 11 from both launches
		// of SetPatternActivity.
		if (requestCode == 10) {// custom bg
			LockScreenLog.log("PICK_IMAGE cb");
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				String location = FileUtils.getPath(data.getData(), this);
				// A Uri with no file path behind it fails the copy below, as an unreadable file does.
				File source = new File(location == null ? "" : location);
				// The copy always gets the fixed name bg_tmp, so a new pick overwrites the last
				// one and the stored path never changes.
				File out = new File(getFilesDir() + "/bg/", "bg_tmp");
				File outPathTmp = new File(getFilesDir() + "/bg/");
				// mkdir creates only the last folder, which works here because getFilesDir already
				// exists.
				if (!outPathTmp.exists()) {
					outPathTmp.mkdir();
				}
				try {
					FileUtils.copyFile(source, out);
					// The path is saved only after the copy succeeds, so a failed copy leaves any
					// earlier background in place.
					prefs.edit().putString("BACKGROUND", out.getPath()).commit();
					customBgCheckBox.setChecked(true);
				} catch (IOException e) {
					e.printStackTrace();
					// The click left the box checked. It is reverted only when no earlier
					// background is stored, so the box stays true to "BACKGROUND" (for example, an
					// unreadable file picked while an old background exists keeps the box
					// checked).
					if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
						customBgCheckBox.setChecked(false);
					}
				}


			} else {
				// This runs when the picker was cancelled or returned no Uri, and follows the same
				// revert rule as a failed copy.
				if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
					customBgCheckBox.setChecked(false);
				}
			}
		} else if (requestCode == 11) {
			LockScreenLog.log("VAO DAY");
			// resultCode is not checked; the decision comes only from the preferences.
			// SetPatternActivity writes "Pattern" on OK, and the click listener wrote "check_box"
			// before launching it, so both must be set to turn the lock on.
			if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
				LockScreenLog.log("VAO DAY11111");
				enableCheckBox.setChecked(true);
				restartLockService();
			} else {
				LockScreenLog.log("VAO DAY " + TextUtils.isEmpty(prefs.getString("Pattern", "SSSS")));
				enableCheckBox.setChecked(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdSdk.initSdk(MainActivity.this);
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.activity_main);

		// This is the same file name SetPatternActivity reads and writes.
		prefs = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);

		// check box click lister
		enableCheckBox = (CheckBox) findViewById(R.id.enable);
		enableCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is stored before acting, because restartLockService and the
				// code-11 result path read "check_box" and not the box itself.
				prefs.edit().putBoolean("check_box", enableCheckBox.isChecked()).commit();
				if (enableCheckBox.isChecked()) {
					// start Lockscreen service
					try {
						LockScreenLog.log("start Lockscreen service");
						// With no pattern yet, the service is not started here; onActivityResult
						// starts it once a pattern is saved.
						if (TextUtils.isEmpty(prefs.getString("Pattern", null))) {
							Intent in = new Intent(MainActivity.this, SetPatternActivity.class);
							startActivityForResult(in, 11);
						} else {
							restartLockService();
						}
					} catch (Exception ex) {
						LockScreenLog.log(ex.getMessage());
					}

				} else {
					// When unchecked, "check_box" is now false, so restartLockService stops the
					// running service.
					restartLockService();
				}

			}

		});

		// The service starts only when both a pattern and the flag are saved. setChecked does not
		// fire the OnClickListener above, so restoring the state here writes nothing back.
		if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
			enableCheckBox.setChecked(true);
			LockScreenLog.log("start??");
			Intent intent = new Intent(MainActivity.this, LockScreenService.class);
			this.startService(intent);

		} else {
			LockScreenLog.log("CLGT " + prefs.getString("Pattern", "") + prefs.getBoolean("check_box", false));
			enableCheckBox.setChecked(false);
		}

		customBgCheckBox = (CheckBox) findViewById(R.id.enable_custom_bg);
		if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
			customBgCheckBox.setChecked(false);
		} else {
			customBgCheckBox.setChecked(true);
		}
		// A click listener, not a change listener, is used so that the setChecked calls in
		// onActivityResult do not reopen the picker.
		customBgCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customBgCheckBox.isChecked()) {

					// custom bg

					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);

				} else {
					// default bg
					prefs.edit().putString("BACKGROUND", "").commit();

				}
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

		});

		final CheckBox enablePinCheckbox = (CheckBox) findViewById(R.id.enable_pin_on_status);
		// This is a change listener registered before the state is restored below. When
		// "Pin_on_status" is true, the setChecked(true) at restore fires it and posts the
		// notification again on each onCreate. setChecked(false) on an unchecked box fires
		// nothing.
		enablePinCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Intent notifyIntent = new Intent(getApplicationContext(),
							MainActivity.class);
					// FLAG_UPDATE_CURRENT with the fixed request code 62 reuses the same
					// PendingIntent on every repost instead of adding a new one.
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
							62,
							notifyIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.notification_message))
							.setAutoCancel(false).setOngoing(true).setContentIntent(pendingIntent);
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2711, builder.build());
					prefs.edit().putBoolean("Pin_on_status", true).commit();
				} else {
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2711);
					prefs.edit().putBoolean("Pin_on_status", false).commit();
				}
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});

		// The restore must come after the listener is set, because the listener is what posts the
		// notification.
		if (prefs.getBoolean("Pin_on_status", false)) {
			enablePinCheckbox.setChecked(true);
		} else {
			enablePinCheckbox.setChecked(false);
		}

		CheckBox enableDateCheckBox = (CheckBox) findViewById(R.id.enable_date);
		CheckBox enableTimeCheckBox = (CheckBox) findViewById(R.id.enable_time);
		setupDateTimeCheckBoxes(enableDateCheckBox, enableTimeCheckBox);

		// adParent is cast to RelativeLayout below, so the layout must declare R.id.adParent as
		// one.
		adParent = findViewById(R.id.adParent);
		//Khoi tao

		adView = new AdView(MainActivity.this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		//size ad
		adView.setAdSize(AdSize.BANNER);
		((RelativeLayout)adParent).addView(adView);
		// Set AdListener for the AdView to view any ad load events.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		// Devices on the addTestDevice list get test ads instead of live ones; the same list is
		// repeated in loadInterstitial.
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("9338E7CC7AFEDA2321867441F706D0A9")
				.addTestDevice("7604082D2D60365E87ED6611623A9269")
				.addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
				.addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B")
				.addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
				.addTestDevice("15074418AF396D874C0912E5E7B18E74")
				// tao request
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// This uses the same request code 11 as the enable box, so afterwards the box again
		// follows the saved pattern and "check_box".
		setPatternButton = (RelativeLayout) findViewById(R.id.btn_set_pattern);
		setPatternButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LockScreenLog.log("show activity to set passcode now");
				Intent in = new Intent(MainActivity.this, SetPatternActivity.class);
				startActivityForResult(in, 11);
			}
		});

		// This shares request code 10 with the background box, so a successful pick here also
		// checks customBgCheckBox.
		findViewById(R.id.btn_set_pattern_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
			}
		});

		// Started without a result; SetPatternImageActivity saves its images itself.
		findViewById(R.id.btn_custom_pattern).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, SetPatternImageActivity.class);
				startActivity(in);
			}
		});

		loadInterstitial();
	}

	/**
	 * A missing key counts as true. Only the true case is applied, so a box whose preference is
	 * false keeps the checked state the layout gives it. The listeners are attached after the
	 * restore, so the restore never writes back.
	 */
	private void setupDateTimeCheckBoxes(CheckBox date, CheckBox time) {
		if (prefs.getBoolean("enable_date", true)) {
			date.setChecked(true);
		}
		if (prefs.getBoolean("enable_time", true)) {
			time.setChecked(true);
		}
		date.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_date", b);
				editor.commit();
			}
		});

		time.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_time", b);
				editor.commit();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		LockScreenLog.log("onResume");
	}

	/**
	 * The action depends only on the stored "check_box". True calls startService, which on a
	 * running service just delivers another start command. False stops the service only when
	 * LockScreenService.getInstance returns an instance.
	 */
	public void restartLockService() {
		if (prefs.getBoolean("check_box", false)) {
			LockScreenLog.log("start nhe");
			Intent intent = new Intent(MainActivity.this, LockScreenService.class);
			this.startService(intent);
		} else {
			if (LockScreenService.getInstance() != null) {
				LockScreenService.getInstance().stopSelf();// stop lockscreen
				// service
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When AppRater says the prompt is due, Back shows the rating dialog instead of leaving.
		// Both buttons then finish the activity.
		if (AppRater.with(this).setThreshold(1).setTrigger(RateTrigger.INCREMENTAL).shouldShow()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.rate_title));
			builder.setMessage(getString(R.string.rate_content));
			builder.setPositiveButton(getString(R.string.rate_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						AppRater.with(MainActivity.this).markRated();
					} catch (Exception ignored) {
					}
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		} else {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The floating view is dismissed before super.onDestroy, while the activity is still
		// valid.
		AdSdk.dismissFloat(this);
		super.onDestroy();
		System.gc();
	}

	/**
	 * Builds the interstitial request once and loads it. The listener uses the stored request to
	 * load again, so interstitialRequest must be set before the listener can fire.
	 */
	private void loadInterstitial() {
		interstitialRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("9338E7CC7AFEDA2321867441F706D0A9")
				.addTestDevice("7604082D2D60365E87ED6611623A9269")
				.addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
				.addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B")
				.addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
				.addTestDevice("15074418AF396D874C0912E5E7B18E74")
				// tao request
				.build();

		// Create an InterstitialAd.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				interstitialAd.loadAd(interstitialRequest);
			}
		});
		interstitialAd.loadAd(interstitialRequest);
	}
}
