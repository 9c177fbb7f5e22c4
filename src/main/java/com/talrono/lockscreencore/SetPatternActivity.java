/*
 * Records a new unlock pattern, which the user draws twice, and stores it in "SettingPreference"
 * under "Pattern" as the string from PointEncoder.encodePoints. A field named stage drives the
 * flow. Stage 0 appears only when a pattern is already saved and needs that pattern to be drawn
 * first. Stage 1 takes the first drawing, OK moves to stage 2, and stage 2 takes the confirming
 * drawing. A mismatch drops back to stage 1. OK in stage 2 writes the pattern and returns
 * RESULT_OK. Cancel just finishes.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.internal.Point;
import com.talrono.internal.widget.LockPatternView;
import com.talrono.internal.widget.PointEncoder;

import java.util.List;

/**
 * It`s activity which help sets pattern. User should draw the pattern twice.
 * Result is the encoded pattern string, stored into preference.
 */
public class SetPatternActivity extends Activity {

	LockPatternView patternView;
	Button okButton, cancelButton;
	TextView titleMessage, errorMessage;

	/**
	 * Read once in onCreate; stage 0 compares every drawing against it.
	 */
	private String savedPattern = "";
	private String firstPattern = "";
	private String secondPattern = "";
	/**
	 * 0 means the existing pattern must be verified, 1 means draw the first pattern, and 2 means
	 * confirm it.
	 */
	private int stage = 0;
	/**
	 * Used only for the one-second delayed clears of a rejected pattern.
	 */
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpattern);
		titleMessage = (TextView) findViewById(R.id.title_message);
		errorMessage = (TextView) findViewById(R.id.error_message);
		patternView = (LockPatternView) findViewById(R.id.pattern);
		patternView.setPracticeMode(true);
		patternView.setTactileFeedbackEnabled(true);
		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In stage 1, OK is enabled only after a pattern is detected, so firstPattern is
				// set before the move to stage 2.
				if (stage == 1) {
					stage = 2;
					patternView.clearPattern();
					patternView.invalidate();
					okButton.setEnabled(false);
					titleMessage.setText(getString(R.string.pattern_draw_again));

				} else if (stage == 2) {
					SharedPreferences prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
					// firstPattern equals secondPattern here, because in stage 2 OK is enabled
					// only on a match.
					prefs.edit().putString("Pattern", firstPattern).commit();
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		okButton.setEnabled(false);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetPatternActivity.this.finish();
			}
		});
		savedPattern = getSharedPreferences("SettingPreference", MODE_PRIVATE).getString("Pattern", "");
		if (TextUtils.isEmpty(savedPattern)) {
			stage = 1;
		} else {
			stage = 0;
			titleMessage.setText(getString(R.string.pattern_draw_unlock));
			// The buttons are hidden until the existing pattern is drawn correctly, so a new one
			// cannot be saved without it.
			cancelButton.setVisibility(View.INVISIBLE);
			okButton.setVisibility(View.INVISIBLE);
		}
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {


			@Override
			public void onPatternStart() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						errorMessage.setText("");
						okButton.setEnabled(false);
					}
				});
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {

				if (stage == 0) {
					String encodedString = PointEncoder.encodePoints(pattern);
					// A null or different encoding keeps stage 0, and the wrong drawing is cleared
					// after 1000 ms.
					if (encodedString != null && encodedString.equals(savedPattern)) {
						stage++;
						cancelButton.setVisibility(View.VISIBLE);
						okButton.setVisibility(View.VISIBLE);
						patternView.clearPattern();
						patternView.invalidate();
						titleMessage.setText(getString(R.string.pattern_draw));
					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The clear happens only if the view still reports a complete
								// pattern when the delay ends.
								if (patternView.isComplete()) {
									patternView.clearPattern();
									patternView.invalidate();
								}
							}
						}, 1000);
					}
				} else if (stage == 1) {
					// Each new drawing in stage 1 replaces firstPattern, so only the last one
					// before OK counts.
					firstPattern = PointEncoder.encodePoints(pattern);
					okButton.setEnabled(true);
				} else {
					secondPattern = PointEncoder.encodePoints(pattern);
					if (firstPattern.equals(secondPattern)) {
						okButton.setEnabled(true);
					} else {
						errorMessage.setText(getString(R.string.pattern_not_match));
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (patternView.isComplete()) {
									patternView.clearPattern();
									patternView.invalidate();
								}
							}
						}, 1000);
						// After a mismatch the user draws the first pattern again and presses OK
						// again; the old firstPattern stays until it is overwritten.
						stage = 1;
						titleMessage.setText(getString(R.string.pattern_draw));
					}
				}
			}

			@Override
			public void onPatternCleared() {
				// Clearing the grid always disables OK, so OK never refers to a pattern that is no
				// longer shown.
				okButton.setEnabled(false);
			}
		});
		patternView.setPracticeMode(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		patternView.recycleBitmaps();
	}
}
