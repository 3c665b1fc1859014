/*
 * Attaches the settings menu fragment to a bare FragmentActivity, checks that attaching it sets
 * BaseActivity.hideSearch, and then checks that the app-settings entry and the settings entry each
 * start their own settings activity.
 */
package com.android.slidingmenu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.AppSettingsActivity;
import com.android.slidingmenu.activities.SettingsActivity;
import com.melletix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingMenuFragementTest {
    @Test
    public void eachEntryOpensItsSettingsScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingMenuFragement menu = new SettingMenuFragement();
        // commitNow attaches the fragment synchronously, so getView() below already returns its
        // inflated layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        assertTrue(BaseActivity.hideSearch);
        menu.getView().findViewById(R.id.txt_app_setting).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only the intent that click started.
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        menu.getView().findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
