/*
 * Checks that the distance unit chosen on the settings screen carries over to a matched profile.
 * The test switches from kilometres to miles and closes settings. It then signs a user in at a
 * known position and opens that user's profile as from chat, with fine location granted. Finally
 * it feeds the device a nearby fix until the profile's distance text reads in miles.
 */
package com.android.slidingmenu.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void theChosenUnitIsUsedForAProfilesDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Kilometres start checked, so the miles click below is a real change of setting.
        assertTrue(((RadioButton) settings.findViewById(R.id.unitKm)).isChecked());
        settings.findViewById(R.id.unitMi).performClick();
        settings.findViewById(R.id.settingsDone).performClick();
        assertTrue(settings.isFinishing());

        String shown = ProfileBackend.signIn("Mia", "ent_latitude", "48.0", "ent_longitude", "11.0");
        ProfileBackend.signIn("");
        new SessionManager(app).setMatchedUserFacebookId(shown);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MatChedUserProfile profile = Robolectric.buildActivity(MatChedUserProfile.class,
                new Intent(app, MatChedUserProfile.class).putExtra(Constant.isFromChatScreen, true)).setup().get();
        // At latitude 48 a tenth of a degree of longitude is about 111.32 km × cos 48° × 0.1 ≈
        // 7.45 km, or about 4.63 miles, which rounds to the expected "4.6 Mi away".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.0);
        here.setLongitude(11.1);
        TextView distance = (TextView) profile.findViewById(R.id.distancetextview);
        // Re-sends the fix on every poll, so the check does not depend on when the profile begins
        // to receive locations.
        assertTrue(Host.await(() -> {
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
            return distance.getText().toString().equals("4.6 Mi away");
        }, 10000));
    }
}
