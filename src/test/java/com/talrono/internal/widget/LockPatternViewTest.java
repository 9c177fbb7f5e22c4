/*
 * Robolectric tests of the pattern grid as SetPatternActivity uses it, plus one NeedleDrawable
 * check. draw() turns a list of cells into one synthetic gesture aimed at the cell centres, and
 * LockScreenActivityTest reuses it. The tests cover confirming a pattern by drawing it twice, the
 * stored encoding, and a mismatched second drawing that is cleared after a delay and never saved.
 */
package com.talrono.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.internal.Point;
import com.talrono.lockscreencore.SetPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    /** Drags a finger through the centres of the given cells (x = column, y = row). */
    public static void draw(View view, Point... cells) {
        // All events share one down time, so the view sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell is the finger down, the last is the finger up, and any cells between
            // are moves; a single cell would be sent only as a down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Close to the cell centre LockPatternView lays out, well inside its hit radius.
            float x = (cells[i].x + 0.5f) * view.getWidth() / 3;
            float y = (cells[i].y + 0.5f) * view.getHeight() / 3;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs posted main-thread work, so callbacks started by the gesture have finished before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SetPatternActivity startSetPattern() {
        SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void patternDrawnTwiceIsStoredAsEncoded() {
        SetPatternActivity activity = startSetPattern();
        View pattern = activity.findViewById(R.id.pattern);
        View ok = activity.findViewById(R.id.ok_btn);
        Point[] cells = {new Point(0, 0), new Point(1, 0), new Point(2, 1), new Point(2, 2)};

        draw(pattern, cells);
        // OK is expected to be enabled after the first drawing, and the same cells are then drawn
        // again to confirm.
        assertTrue(ok.isEnabled());
        ok.performClick();
        draw(pattern, cells);
        ok.performClick();

        String stored = activity.getSharedPreferences("SettingPreference", 0).getString("Pattern", "");
        // Column-major x * 3 + y, as PointEncoder writes it.
        assertEquals(new String(new byte[]{0, 3, 7, 8}), stored);
        // The stored string is checked against PointEncoder directly as well as against the
        // literal bytes.
        assertEquals(PointEncoder.encodePoints(Arrays.asList(cells)), stored);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void needleWithoutShadowTakesItsStateColour() {
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        NeedleDrawable needle = new NeedleDrawable(RuntimeEnvironment.getApplication(), 20, new Point(20, 20), false, face, face);
        needle.setState(1);
        // With the fourth constructor argument false, state 1 is expected to set the paint to
        // palette[1].
        assertEquals(NeedleDrawable.palette[1], needle.paint.getColor());
    }

    @Test
    public void mismatchedSecondDrawingIsClearedAndNotStored() {
        SetPatternActivity activity = startSetPattern();
        LockPatternView pattern = (LockPatternView) activity.findViewById(R.id.pattern);
        View ok = activity.findViewById(R.id.ok_btn);

        draw(pattern, new Point(0, 0), new Point(1, 1), new Point(2, 2));
        ok.performClick();
        // After the first OK the grid is expected to be empty, ready for the confirming drawing.
        assertFalse(pattern.hasPattern());
        draw(pattern, new Point(0, 2), new Point(1, 1), new Point(2, 0));
        assertFalse(ok.isEnabled());
        // A different second drawing leaves OK disabled while the finished drawing stays on
        // screen.
        assertTrue(pattern.isComplete());
        // Advancing the clock by a second lets the delayed clear run; nothing may then have been
        // saved under "Pattern".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertFalse(pattern.hasPattern());
        assertEquals("", activity.getSharedPreferences("SettingPreference", 0).getString("Pattern", ""));
    }
}
