/*
 * Tests the dot-picture flow across CropActivity, SetPatternImageActivity and LockScreenActivity,
 * with real native drawing so that pixels can be read. The first test depends on its steps running
 * in order: the direct crop writes cache file cropped_temp5, the chooser then saves that file as
 * pattern/cropped5, and the lock screen draws it. The chooser never runs a real crop, because its
 * picker and crop results are faked through ShadowActivity. The second test shows that a source
 * that cannot be decoded cancels the crop and writes nothing.
 */
package com.talrono.lockscreencore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.internal.Point;
import com.talrono.internal.widget.LockPatternViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Pictures on the pattern dots: crop, choose for a cell, save, and show on the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternImageTest {
    /**
     * This is the Robolectric application. Crop output goes to its cache dir, and saved pictures
     * go under its files dir.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so any crop those callbacks perform has already
     * finished when the activity is returned.
     */
    private static Activity crop(Uri source, String outputName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("KEY_SOURCE", source).putExtra("KEY_OUTPUT_NAME", outputName);
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /** Colour drawn at a point a quarter of the drawn radius right of cell (x, y)'s centre. */
    private static int colourNearCentre(Bitmap screen, int x, int y) {
        float cellW = screen.getWidth() / 3f;
        float cellH = screen.getHeight() / 3f;
        float offset = 0.25f * 0.4f * Math.min(cellW, cellH);
        return screen.getPixel((int) ((x + 0.5f) * cellW + offset), (int) ((y + 0.5f) * cellH));
    }

    /**
     * This is a tolerance check, not an exact match: 0xFFF01010 passes, while 0xFF9E9E9E and any
     * colour with alpha of 200 or less fail.
     */
    private static boolean isRed(int c) {
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60 && Color.alpha(c) > 200;
    }

    @Test
    public void croppedPictureIsSavedForItsCellAndShownOnTheLockScreen() throws Exception {
        File picture = new File(context.getCacheDir(), "red.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            // The source is 40 by 20, so the 20 by 20 result asserted below shows the crop gives a
            // square the size of the shorter side.
            Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // CropActivity writes under the cache dir, using the name passed as KEY_OUTPUT_NAME.
        File temp = new File(context.getCacheDir(), "cropped_temp5");

        // The chooser's own crop is only answered by hand further down, so this file is what its
        // OK button saves; without this step cropped5 would not exist.
        Activity cropper = crop(Uri.fromFile(picture), "cropped_temp5");
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
        Bitmap square;
        try (FileInputStream in = new FileInputStream(temp)) {
            square = BitmapFactory.decodeStream(in);
        }
        assertNotNull(square);
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        assertTrue(isRed(square.getPixel(10, 10)));

        // Index 5 = x * 3 + y: column 1, row 2.
        SetPatternImageActivity chooser = Robolectric.buildActivity(SetPatternImageActivity.class).setup().get();
        // This runs pending main-looper tasks before the tap is sent to the pattern view.
        shadowOf(Looper.getMainLooper()).idle();
        // The same cell twice makes draw() send a DOWN and an UP there: a tap.
        LockPatternViewTest.draw(chooser.findViewById(R.id.pattern), new Point(1, 2), new Point(1, 2));
        ShadowActivity shadow = shadowOf(chooser);
        // The tap must have started a picker for result with request code 10.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(10, picker.requestCode);
        // The picked picture's uri goes back as the result data. The chooser then has to request a
        // crop, code 11, of that uri into the temp name for index 5.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        assertEquals(11, cropRequest.requestCode);
        assertEquals(Uri.fromFile(picture), cropRequest.intent.getParcelableExtra("KEY_SOURCE"));
        assertEquals("cropped_temp5", cropRequest.intent.getStringExtra("KEY_OUTPUT_NAME"));
        // The crop result carries no data, so the chooser has to find the picture through the
        // fixed temp name.
        shadow.receiveResult(cropRequest.intent, Activity.RESULT_OK, null);
        chooser.findViewById(R.id.ok_btn).performClick();

        assertTrue(chooser.isFinishing());
        // The picture is kept under files/pattern/cropped5, and the cache copy no longer exists.
        assertTrue(new File(context.getFilesDir(), "pattern/cropped5").exists());
        assertFalse(temp.exists());
        // This leaves a file that is not a picture for cell 4 (column 1, row 1), so the lock
        // screen has to cope with it, and that cell is checked not to be red.
        try (FileOutputStream os = new FileOutputStream(new File(context.getFilesDir(), "pattern/cropped4"))) {
            os.write("not a picture".getBytes("UTF-8"));
        }

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View pattern = lock.findViewById(R.id.pattern);
        // The pattern view is drawn into an offscreen bitmap, so single pixels can be sampled.
        Bitmap screen = Bitmap.createBitmap(pattern.getWidth(), pattern.getHeight(), Bitmap.Config.ARGB_8888);
        pattern.draw(new Canvas(screen));
        int cell5 = colourNearCentre(screen, 1, 2);
        int cell4 = colourNearCentre(screen, 1, 1);
        assertTrue("cell 5 is " + Integer.toHexString(cell5), isRed(cell5));
        assertFalse("cell 4 is " + Integer.toHexString(cell4), isRed(cell4));
    }

    @Test
    public void unreadableSourceIsCancelledAndWritesNothing() throws Exception {
        // These are two sources that cannot be decoded: a text file and a file that is never
        // created.
        File notAPicture = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream os = new FileOutputStream(notAPicture)) {
            os.write("not a picture".getBytes("UTF-8"));
        }
        File missing = new File(context.getCacheDir(), "missing.png");

        // Each source must cancel and finish without writing cropped_temp3. The uri in the
        // assertion messages tells which source failed.
        for (Uri source : new Uri[]{Uri.fromFile(notAPicture), Uri.fromFile(missing)}) {
            Activity cropper = crop(source, "cropped_temp3");
            assertEquals(source.toString(), Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
            assertTrue(cropper.isFinishing());
            assertFalse(source.toString(), new File(context.getCacheDir(), "cropped_temp3").exists());
        }
    }
}
