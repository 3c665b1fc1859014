package com.android.slidingmenu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
    private PreferenceActivity activity;

    @Test
    public void showsThePicturesOfImageOneAndOpensEachRow() throws Exception {
        // imageOne: the backend's 64x64 default picture.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("imageOne", Constant.defaultImageUrl).commit();
        activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ImageView profile = (ImageView) activity.findViewById(R.id.profileImage);
        ImageView cover = (ImageView) activity.findViewById(R.id.coverImage);
        assertEquals(64, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        assertTrue(Host.await(() -> profile.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) profile.getDrawable()).getBitmap().getWidth() == 80, 10000));

        assertEquals(EditProfileNew.class.getName(), click(R.id.profileImage).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), click(R.id.layoutDiscovery).getComponent().getClassName());
        assertEquals(AppSettingsActivity.class.getName(), click(R.id.layoutQuestion).getComponent().getClassName());
        Intent share = click(R.id.layoutShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message/rfc822", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        activity.findViewById(R.id.button_right_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    private Intent click(int view) {
        activity.findViewById(view).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
