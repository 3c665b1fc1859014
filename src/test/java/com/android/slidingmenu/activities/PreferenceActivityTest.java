/*
 * Checks that PreferenceActivity shows the imageOne picture from a slow server and that each row
 * opens the expected screen. slowImageOne serves the backend's default picture from a local HTTP
 * server that holds each reply until a latch counts down, and it points the imageOne preference at
 * that server. EditProfileNewTest reuses it, together with the served flag.
 */
package com.android.slidingmenu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
    private PreferenceActivity activity;
    /**
     * Set on the server's handler thread and read by the test thread, so it is volatile.
     */
    static volatile boolean served;

    /** imageOne on a slow network: the backend's 64x64 default picture, sent once {@code answer} counts down (3 s at most). */
    static HttpServer slowImageOne(CountDownLatch answer) throws Exception {
        // The picture is read from the backend once, up front, so each request is answered from
        // memory.
        byte[] png = new URL(Constant.defaultImageUrl).openStream().readAllBytes();
        served = false;
        // Port 0 lets the system pick a free port, which is then written into the imageOne URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Waits for the latch, but at most 3 s, so a test that never counts down still
                // gets an answer.
                answer.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            served = true;
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("imageOne", "http://127.0.0.1:" + server.getAddress().getPort() + "/one.png").commit();
        return server;
    }

    @Test
    public void showsThePicturesOfImageOneAndOpensEachRow() throws Exception {
        // The screen shows while the pictures are still on their way.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = slowImageOne(answer);
        activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The activity must finish setup before the picture is served, showing the picture is
        // loaded without blocking the screen.
        assertFalse(served);
        answer.countDown();
        ImageView profile = (ImageView) activity.findViewById(R.id.profileImage);
        ImageView cover = (ImageView) activity.findViewById(R.id.coverImage);
        assertTrue(Host.await(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64, 10000));
        // The profile bitmap is expected 80 wide while the cover keeps the picture's 64.
        assertTrue(Host.await(() -> profile.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) profile.getDrawable()).getBitmap().getWidth() == 80, 10000));
        slow.stop(0);

        assertEquals(EditProfileNew.class.getName(), click(R.id.profileImage).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), click(R.id.layoutDiscovery).getComponent().getClassName());
        assertEquals(AppSettingsActivity.class.getName(), click(R.id.layoutQuestion).getComponent().getClassName());
        // The started intent carries the send intent in its EXTRA_INTENT extra, and that inner
        // intent is checked.
        Intent share = click(R.id.layoutShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message/rfc822", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        activity.findViewById(R.id.button_right_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the view and returns the next started activity's intent, or null if the click started
     * none.
     */
    private Intent click(int view) {
        activity.findViewById(view).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
