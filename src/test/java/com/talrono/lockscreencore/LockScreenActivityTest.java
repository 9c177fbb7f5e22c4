/*
 * Robolectric tests that follow the lock screen from the screen-off broadcast to unlocking. lock()
 * saves the diagonal pattern through PointEncoder before it builds LockScreenActivity, so every
 * test that calls it unlocks with the cells in right. The tests check the background shown, the
 * relay through FlyBitch, right and wrong drawings, a phone call, key handling, the date and time
 * switches, and the banner fallback.
 */
package com.talrono.lockscreencore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.talrono.app.lover.lockscreen.R;
import com.talrono.internal.Point;
import com.talrono.internal.widget.LockPatternView;
import com.talrono.internal.widget.LockPatternViewTest;
import com.talrono.internal.widget.PointEncoder;
import com.talrono.lock.screen.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file from which the app's activities and services read settings such as
     * "Pattern" and "BACKGROUND".
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SettingPreference", 0);
    /**
     * The diagonal from top-left to bottom-right, the only drawing that opens a lock built by
     * lock().
     */
    private final Point[] right = {new Point(0, 0), new Point(1, 1), new Point(2, 2)};

    private ActivityController<LockScreenActivity> lock() {
        // commit() writes synchronously, so the pattern is saved before the activity reads it.
        prefs.edit().putString("Pattern", PointEncoder.encodePoints(Arrays.asList(right))).commit();
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void screenOffShowsLockWithSavedBackground() throws Exception {
        File bg = new File(app.getFilesDir(), "bg_saved");
        // A 30x40 PNG lets the test tell the saved background from any other picture by its width.
        try (FileOutputStream out = new FileOutputStream(bg)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("BACKGROUND", bg.getPath()).commit();
        // The service has to exist before the broadcast for the screen-off to start FlyBitch.
        Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent fly = shadowOf(app).getNextStartedService();
        assertEquals(FlyBitch.class.getName(), fly.getComponent().getClassName());

        // Running FlyBitch's start command should launch the lock activity in a new task and have
        // the service stop itself.
        FlyBitch service = Robolectric.buildService(FlyBitch.class, fly).create().startCommand(0, 1).get();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), show.getComponent().getClassName());
        assertTrue((show.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Building the activity from the intent FlyBitch sent reproduces what a real screen-off
        // would show.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, show).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.layout_parent)).getDrawable()).getBitmap();
        // A width of 30 shows that the saved file is displayed rather than a stock picture.
        assertEquals(30, shown.getWidth());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    @Test
    public void withoutSavedBackgroundARandomOneShows() {
        ImageView bg = lock().get().findViewById(R.id.layout_parent);
        // With no "BACKGROUND" saved, the image view is still expected to hold some drawable.
        assertNotNull(bg.getDrawable());
    }

    @Test
    public void rightPatternUnlocksWrongOneVibratesAndClears() {
        LockScreenActivity activity = lock().get();
        LockPatternView pattern = activity.findViewById(R.id.pattern);
        // Two cells of a wrong pattern: the lock stays, the phone vibrates, and the drawing stays
        // on screen for now.
        LockPatternViewTest.draw(pattern, new Point(0, 0), new Point(1, 0));
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(pattern.hasPattern());
        // After a second the wrong drawing is expected to have been cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(pattern.hasPattern());

        // The right cells finish the activity and set FLAG_DISMISS_KEYGUARD, as LockHelper.unlock
        // does.
        LockPatternViewTest.draw(pattern, right);
        assertTrue(activity.isFinishing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
    }

    @Test
    public void offHookCallUnlocks() {
        ActivityController<LockScreenActivity> controller = lock();
        LockScreenActivity activity = controller.get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call state is expected to finish the lock activity.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the activity should stop it from listening to phone state.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void keysAreSwallowedAndHomeBringsLockBack() {
        ActivityController<LockScreenActivity> controller = lock();
        LockScreenActivity activity = controller.get();
        // Both halves of a Back press are sent, and the activity must still be open afterwards.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // The user leaving the activity, as with Home, is expected to start FlyBitch again.
        controller.userLeaving();
        assertEquals(FlyBitch.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dateAndTimeFollowTheirBoxes() {
        // One click on the date box in MainActivity is expected to hide the date on the lock
        // screen while the time stays visible.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.enable_date).performClick();
        LockScreenActivity activity = lock().get();
        assertEquals(View.GONE, activity.findViewById(R.id.date).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time).getVisibility());
    }

    @Test
    public void unfilledBannerFallsBackToStartAppBanner() {
        LockScreenActivity activity = lock().get();
        View adParent = activity.findViewById(R.id.adParent);
        // In the test environment the AdView, the first child of adParent, is expected to be gone
        // and the fallback banner shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
        assertTrue(((android.view.ViewGroup) adParent).getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ((android.view.ViewGroup) adParent).getChildAt(0).getVisibility());
    }
}
