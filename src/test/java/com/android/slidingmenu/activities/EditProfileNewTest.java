package com.android.slidingmenu.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.Utility;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditProfileNewTest {
    private EditProfileNew activity;
    private String fbid;

    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** A 480x360 JPEG whose EXIF orientation (6) says it is to be turned 90 degrees. */
    private static void writeTurnedJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { -1, -40, -1, -31, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                    0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 });
            out.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
        }
    }

    /** Answers the picker just started, then checks the picture shown and stored at index 0. */
    private void answer(Intent result, int width) throws Exception {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertTrue(Host.await(() -> activity.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE
                && EditProfileNew.imageView.getDrawable().getIntrinsicWidth() == width, 10000));
        JSONArray images = ProfileBackend.post(Constant.getProfile_url, "ent_user_fbid", fbid).getJSONArray("images");
        assertEquals(1, images.length());
        assertEquals(images.getString(0), PreferenceManager.getDefaultSharedPreferences(activity).getString("imageOne", ""));
        try (InputStream stored = new URL(images.getString(0)).openStream()) {
            assertArrayEquals(Base64.decode(Utility.getBase64String(Photoedit.saveimage), 0), stored.readAllBytes());
        }
    }

    @Test
    public void galleryAndCameraPicturesAreUploadedAtIndexZeroAndShown() throws Exception {
        fbid = ProfileBackend.signIn("", "ent_profile_pic", Constant.defaultImageUrl);
        // The saved picture comes over a slow network after the screen shows.
        CountDownLatch sent = new CountDownLatch(1);
        com.sun.net.httpserver.HttpServer slow = PreferenceActivityTest.slowImageOne(sent);
        activity = Robolectric.buildActivity(EditProfileNew.class).setup().get();
        assertFalse(PreferenceActivityTest.served);
        sent.countDown();
        assertTrue(Host.await(() -> EditProfileNew.imageView.getDrawable() != null
                && EditProfileNew.imageView.getDrawable().getIntrinsicWidth() == 64, 10000));
        slow.stop(0);

        // A picture in the media store, as the gallery offers it, taken with the phone turned.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = activity.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            cursor.moveToFirst();
            writeTurnedJpeg(new File(cursor.getString(0)));
        }
        activity.findViewById(R.id.upload_pic_layout).performClick();
        answer(new Intent().setData(picked), 360);

        // The camera writes its picture where the intent's EXTRA_OUTPUT says. (Android 11+ turns the
        // file URI of an app that targets an older release into a media-scanner URI; Robolectric's
        // media provider has no scanner, so the test keeps the file URI.)
        activity.getApplicationInfo().targetSdkVersion = 30;
        activity.findViewById(R.id.take_pic_layout).performClick();
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
        answer(null, 300);
        // A camera that writes nothing: the earlier shot is not sent again.
        activity.findViewById(R.id.take_pic_layout).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Some Error Occured", ShadowToast.getTextOfLatestToast());
    }
}
