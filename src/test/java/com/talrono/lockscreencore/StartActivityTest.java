/*
 * Tests StartActivity against a real AppListServer on a free local port. startServer copies the
 * sample catalogue, rewrites its fixed address to the live port and publishes the service address
 * as a system property. tearDown clears that property and stops the server, and since it assumes
 * startServer has run, both tests call it first. One test waits for the two served apps and the
 * second icon, then checks what the item click and the start button launch. The other shows that a
 * rejected key leaves the adapter empty.
 */
package com.talrono.lockscreencore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrono.app.lover.lockscreen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import appserver.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * One server is used per test; it is created in startServer and stopped in tearDown.
     */
    private HttpServer server;

    /** Starts the app-list server on the sample catalogue's icons and points the app at it. */
    private void startServer(String key) throws Exception {
        Path dir = Files.createTempDirectory("apps");
        Path icons = Paths.get("stubs/appserver");
        // The server is started before catalogue.json exists. This works because AppListServer
        // reads the catalogue afresh on every SOAP request.
        server = AppListServer.start(0, dir.resolve("catalogue.json"), icons, key);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Files.write(dir.resolve("catalogue.json"), new String(Files.readAllBytes(icons.resolve("catalogue.json")))
                .replace("http://127.0.0.1:8889", base).getBytes());
        // The "/ws/server" suffix matches the SOAP context that AppListServer.start registers.
        System.setProperty("applist.url", base + "/ws/server");
    }

    @After
    public void tearDown() {
        System.clearProperty("applist.url");
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 polls with a 20 ms sleep each make up the limit; the idle between polls runs
        // results posted to the main thread. If the condition never holds, the final assert fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void gridShowsServedAppsAndOpensThem() throws Exception {
        // AppListServer returns the catalogue with error_code 0 only when the request's skey text
        // equals this key; otherwise it answers error_code 1.
        startServer("SERVICE_KEY_PLACEHOLDER");
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.grid_apps);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Sample Clock", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Sample Notes", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString());
        final ImageView icon = grid.getChildAt(1).findViewById(R.id.image);
        // The icon counts as loaded only when it is a 48-pixel-wide bitmap whose centre (24, 24)
        // is not opaque 0xFF9E9E9E.
        waitFor(() -> {
            Drawable d = icon.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48
                    && ((BitmapDrawable) d).getBitmap().getPixel(24, 24) != 0xFF9E9E9E;
        });

        // Clicking position 1 (Sample Notes) must open that app's Play Store details page.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", view.getDataString());

        activity.findViewById(R.id.start_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongServiceKeyLeavesGridEmpty() throws Exception {
        // Any other key makes the server answer error_code 1, and the grid must then stay empty.
        startServer("ANOTHER_KEY");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // There is nothing to poll for, because the expected state is that nothing changes, so a
        // fixed one-second wait comes before the check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.adapter.getCount());
    }
}
