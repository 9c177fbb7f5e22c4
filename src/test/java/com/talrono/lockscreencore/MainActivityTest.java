/*
 * Robolectric tests of the settings screen and the boot receiver, driven through clicks, faked
 * activity results and the shared "SettingPreference" file. Ticking the lock box has to get a
 * pattern from SetPatternActivity before LockScreenService runs. The background button copies a
 * picked file into app storage, the pin box posts and cancels an ongoing notification, boot
 * restarts what the preferences enable, and Back asks for a rating until the user rates.
 */
package com.talrono.lockscreencore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.lock.screen.BootComRece;
import com.talrono.lock.screen.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The preferences file that MainActivity and the boot receiver read and write.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SettingPreference", 0);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void lockBoxAsksForPatternThenRunsService() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.enable).performClick();
        // The first click must ask for a pattern with request code 11 and must not start the
        // service yet.
        ShadowActivity.IntentForResult setPattern = shadow.getNextStartedActivityForResult();
        assertEquals(SetPatternActivity.class.getName(), setPattern.intent.getComponent().getClassName());
        assertEquals(11, setPattern.requestCode);
        assertNull(shadow.getNextStartedService());

        // A pattern is saved before the OK result arrives, as a finished SetPatternActivity would
        // leave it.
        prefs.edit().putString("Pattern", "\0\3\6").commit();
        shadow.receiveResult(setPattern.intent, Activity.RESULT_OK, null);
        assertTrue(((CheckBox) activity.findViewById(R.id.enable)).isChecked());
        assertEquals(LockScreenService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // The system keyguard lock is expected to be off while the service exists and on again
        // once the service is destroyed.
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        activity.findViewById(R.id.enable).performClick();
        // Unticking saves check_box as false and has the service stop itself.
        assertFalse(prefs.getBoolean("check_box", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void cancelledPatternLeavesLockOff() {
        MainActivity activity = start();
        activity.findViewById(R.id.enable).performClick();
        ShadowActivity.IntentForResult setPattern = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(setPattern.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pattern leaves the box unticked and starts no service.
        assertFalse(((CheckBox) activity.findViewById(R.id.enable)).isChecked());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void pickedBackgroundIsCopiedAndUncheckingClearsIt() throws Exception {
        MainActivity activity = start();
        File picked = File.createTempFile("picked", ".png");
        // Three known bytes let the test compare the copy byte for byte.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.btn_set_pattern_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picture picker is expected to use request code 10.
        assertEquals(10, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The pick is copied to bg/bg_tmp under the files directory, and that path is saved as
        // BACKGROUND.
        File copy = new File(activity.getFilesDir(), "bg/bg_tmp");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), prefs.getString("BACKGROUND", ""));
        CheckBox box = activity.findViewById(R.id.enable_custom_bg);
        assertTrue(box.isChecked());

        activity.findViewById(R.id.btn_set_pattern_photo).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // A file Uri to a missing file must leave the existing copy untouched and the box ticked.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked.getPath() + ".gone"))));
        activity.findViewById(R.id.btn_set_pattern_photo).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // A content Uri that the test environment cannot resolve also leaves the earlier copy in
        // place.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertTrue(box.isChecked());

        box.performClick();
        // Unticking stores an empty BACKGROUND rather than removing the key, since the null
        // default is not returned.
        assertEquals("", prefs.getString("BACKGROUND", null));
    }

    @Test
    public void cancelledPickUnchecksBackgroundBox() {
        MainActivity activity = start();
        CheckBox box = activity.findViewById(R.id.enable_custom_bg);
        // Ticking the background box opens the picker, and cancelling the pick unticks the box
        // again.
        box.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
    }

    @Test
    public void pinBoxPostsAndCancelsNotification() {
        MainActivity activity = start();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.findViewById(R.id.enable_pin_on_status).performClick();
        // The notification is looked up by the id under which the app posts it.
        Notification notification = shadowOf(manager).getNotification(2711);
        assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(activity.getString(R.string.notification_message), shadowOf(notification).getContentText());
        // The ongoing flag means the user cannot swipe the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        activity.findViewById(R.id.enable_pin_on_status).performClick();
        assertNull(shadowOf(manager).getNotification(2711));
        // Unticking cancels the notification and saves Pin_on_status as false.
        assertFalse(prefs.getBoolean("Pin_on_status", true));
    }

    @Test
    public void bootPostsPinAndStartsLockWhenEnabled() {
        Context app = RuntimeEnvironment.getApplication();
        // Both the lock and the pin are switched on, so boot should do both.
        prefs.edit().putBoolean("check_box", true).putBoolean("Pin_on_status", true).commit();
        new BootComRece().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Started services are taken in order: FlyBitch first, then LockScreenService.
        assertEquals(FlyBitch.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(LockScreenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.app_name), shadowOf(shadowOf(manager).getNotification(2711)).getContentTitle());
    }

    @Test
    public void backShowsRatePromptUntilRated() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button should open this package's store page and finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(activity.isFinishing());

        // reset clears the recorded dialog, so the next check sees only dialogs from the new
        // activity.
        ShadowAlertDialog.reset();
        MainActivity again = start();
        again.onBackPressed();
        // After rating, Back finishes at once with no dialog, so the rated state must outlive the
        // first activity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());
    }
}
