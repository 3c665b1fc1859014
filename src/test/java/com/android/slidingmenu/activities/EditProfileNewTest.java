package com.android.slidingmenu.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditProfileNewTest {
    private EditProfileNew activity;
    private String fbid;

    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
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
        activity = Robolectric.buildActivity(EditProfileNew.class).setup().get();

        // A picture in the media store, as the gallery offers it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = activity.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            cursor.moveToFirst();
            writePng(new File(cursor.getString(0)), 400, 300);
        }
        activity.findViewById(R.id.upload_pic_layout).performClick();
        answer(new Intent().setData(picked), 400);

        // The camera writes its picture where the intent's EXTRA_OUTPUT says. (Android 11+ turns the
        // file URI of an app that targets an older release into a media-scanner URI; Robolectric's
        // media provider has no scanner, so the test keeps the file URI.)
        activity.getApplicationInfo().targetSdkVersion = 30;
        activity.findViewById(R.id.take_pic_layout).performClick();
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
        answer(null, 300);
    }
}
