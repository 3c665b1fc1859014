/*
 * Robolectric tests of AppSettingsActivity against the ProfileBackend test server. The
 * notification toggles are read from the backend into the default preferences and drawn as toggle
 * images, and Done writes them back. The contact, privacy and terms rows start activities whose
 * Intents are checked. Delete account is driven through its confirmation dialog, and each server
 * answer (errFlag 0, errNum 62, errNum 31) is checked by the screen it opens or the alert it
 * shows.
 */
package com.zalnevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.android.slidingmenu.activities.AppSettingsActivity;
import com.android.slidingmenu.activities.ProfileBackend;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.LoginNew;
import com.melletix.melletix.LoginUsingFacebook;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold both the toggle values and the signed-in facebookid that the
     * tests inspect.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private AppSettingsActivity activity;

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        Host.idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int drawn(int toggle) {
        // Compares drawables by the resource id Robolectric records when creating them, which
        // tells toggle_on from toggle_off.
        return shadowOf(((ImageView) view(toggle)).getDrawable()).getCreatedFromResId();
    }

    private String nextScreen() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String lastAlert() {
        // String.valueOf gives "null" for a missing message instead of throwing, so the polled
        // equals and startsWith calls always get a string.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void confirm() throws Exception {
        // Presses the latest dialog's positive button, so it must come only after that dialog is
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void togglesAreLoadedFromAndSavedToTheBackend() throws Exception {
        String fbid = ProfileBackend.signIn("");
        // New-match notifications are switched off on the server before the screen opens. The
        // preference turning false and the switch drawn off, while messages stays on, show the
        // screen loaded from the backend.
        ProfileBackend.post(Constant.update_setting_url, "ent_user_fbid", fbid, "notification_new_matches", "0");
        open();
        assertTrue(Host.await(() -> !prefs.getBoolean("isNewMatches", true), 10000));
        assertEquals(R.drawable.toggle_off, drawn(R.id.imgSwitchNewMatches));
        assertEquals(R.drawable.toggle_on, drawn(R.id.imgSwitchMessage));
        // Tapping flips moment likes from on to off. Done then saves all three, and the server
        // returns them as the strings "0" and "1".
        view(R.id.imgSwitchMomentLike).performClick();
        assertEquals(R.drawable.toggle_off, drawn(R.id.imgSwitchMomentLike));
        view(R.id.textViewDone).performClick();
        // Finishing is awaited as the sign that the save request has completed.
        assertTrue(Host.await(activity::isFinishing, 10000));
        JSONObject setting = ProfileBackend.post(Constant.get_setting_url, "ent_user_fbid", fbid).getJSONObject("setting");
        assertEquals("0", setting.getString("notification_new_matches"));
        assertEquals("1", setting.getString("notification_messages"));
        assertEquals("0", setting.getString("notification_moment_likes"));
    }

    @Test
    public void contactMailPrivacyAndTerms() throws Exception {
        open();
        view(R.id.layoutContact).performClick();
        // The mail Intent is carried inside the started Intent's EXTRA_INTENT, so it is unwrapped
        // before its type and recipients are checked.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        view(R.id.layoutPolicy).performClick();
        // Privacy and terms are told apart only by the action extra.
        assertEquals("privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
        view(R.id.layoutTermService).performClick();
        assertEquals("Terms", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
    }

    /** Opens the screen for the stored facebookid and confirms Delete account. */
    private void deleteAccount() throws Exception {
        open();
        view(R.id.layoutDeleteAcount).performClick();
        confirm();
    }

    @Test
    public void deleteAccountFollowsErrFlagAndErrNum() throws Exception {
        // errFlag 0: the account and the local data are gone and LoginNew opens.
        String fbid = ProfileBackend.signIn("");
        deleteAccount();
        // peek leaves the Intent queued, so nextScreen can still take it.
        assertTrue(Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(LoginNew.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("facebookid"));
        // errFlag 1 from the profile lookup shows the server no longer has the account.
        assertEquals(1, ProfileBackend.post(Constant.getProfile_url, "ent_user_fbid", fbid).getInt("errFlag"));

        // errFlag 1, errNum 62 (no user id, the preferences were just cleared): an alert.
        deleteAccount();
        // Polled because the alert appears only after the server answers.
        assertTrue(Host.await(() -> lastAlert().equals("Missing user id"), 10000));

        // errFlag 1, errNum 31 (unknown user): the alert's OK signs out and opens LoginUsingFacebook.
        prefs.edit().putString("facebookid", "unknown").commit();
        // The unknown id goes into both the default preferences and SessionManager, so the
        // sign-out can then be seen clearing SessionManager.
        new SessionManager(app).setFacebookId("unknown");
        deleteAccount();
        assertTrue(Host.await(() -> lastAlert().startsWith("Invalid session"), 10000));
        // This OK is on the Invalid session alert, not on the delete confirmation.
        confirm();
        assertEquals(LoginUsingFacebook.class.getName(), nextScreen());
        assertEquals("", new SessionManager(app).getFacebookId());
    }
}
