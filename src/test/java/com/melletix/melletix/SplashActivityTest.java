/*
 * Starts SplashActivity through Host against the backend and chat servers and follows it through
 * several paths: a new user's Facebook sign-in, a returning user's chat login, logout and a second
 * account, refused permissions, a notification tap, and a failed chat login. The facebook.account
 * system property holds the account the Facebook button signs in with. Tests set it before the
 * click and check for that id afterwards, and signOut restores it. Before and after each test the
 * chat connection is closed and EventBus is replaced, so one test's connection or queued events
 * cannot reach the next.
 */
package com.melletix.melletix;

import static com.welvelix.ChatPair.chatAccount;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.slidingmenu.BaseActivity;
import com.facebook.Session;
import com.android.slidingmenu.activities.AppSettingsActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.activities.ProfileBackend;
import com.android.slidingmenu.fragments.MessageFragment;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;
import com.midetec.appcore.activities.ACPermissionsActivity;
import com.welvelix.ChatPair;
import com.welvelix.LoginActivity;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created, so signOut can put back the value the run started
     * with.
     */
    private final String account = System.getProperty("facebook.account");
    /** A new user on every run: the servers keep their accounts until they are restarted. */
    private final String id = "2" + System.nanoTime();

    /**
     * The match list counts as shown only when the activity is a BaseActivity whose container
     * holds a MessageFragment.
     */
    private static boolean showsMatchList(Activity shown) {
        return shown instanceof BaseActivity
                && ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageFragment;
    }

    /** Closes the chat connection, which outlives a test; disconnect() clears it on a thread of its own. */
    private static void disconnect() throws Exception {
        // Only an open connection is closed; the wait of up to 5000 ms for it to become null fails
        // the test if the clearing thread does not finish.
        if (XmppService.getConnection() != null) {
            XmppService.disconnect();
            assertTrue(Host.await(() -> XmppService.getConnection() == null, 5000));
        }
    }

    /**
     * A fresh EventBus before and after each test: Robolectric clears the main looper between tests, and
     * an event that a chat login posted then would leave the bus's main-thread poster stuck.
     */
    @Before
    public void freshEventBus() throws Exception {
        // Clearing the static default instance by reflection makes the next EventBus.getDefault()
        // build a new bus.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void signOut() throws Exception {
        // The property is restored before the connection is closed and the bus is reset.
        System.setProperty("facebook.account", account);
        disconnect();
        freshEventBus();
    }

    @Test
    public void newUserSignsInWithFacebookFromWhereThePhoneIsAndGetsAChatAccount() throws Exception {
        // The account value is "id,first name,last name", so this new user signs in as Nina New
        // with this run's id.
        System.setProperty("facebook.account", id + ",Nina,New");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(2.25);
        // The GPS last-known location set here is what the profile must later report as "48.5
        // 2.25".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity shown = Host.run(new Intent(app, SplashActivity.class), LoginNew.class, 20000);
        assertTrue(shown instanceof LoginNew);
        shown.findViewById(R.id.btn_facebook_login).performClick();
        // The click starts the next activity, and Host follows it until a BaseActivity shows.
        shown = Host.run(shadowOf(app).getNextStartedActivity(), BaseActivity.class, 20000);
        assertTrue(showsMatchList(shown));
        // The id is stored both in the default preferences and by SessionManager, and both must
        // hold it.
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("facebookid", ""));
        assertEquals(id, new SessionManager(app).getFacebookId());
        // A GET on the chat account answers 200 once sign-in has created it; this is polled for up
        // to 10 s.
        assertTrue(Host.await(() -> chatAccount("GET", "tinderclone_" + id, null) == 200, 10000));
        // Nothing stored in the chat preferences may contain the chat password.
        assertFalse(Constants.getPrefs(app).getAll().toString().contains(ChatPair.PASSWORD));
        JSONObject profile = ProfileBackend.post(Constant.getProfile_url, "ent_user_fbid", id);
        assertEquals("48.5 2.25", profile.getString("latitude") + " " + profile.getString("longitude"));
    }

    @Test
    public void returningUserGoesThroughTheChatLoginToOneMainScreenPerStart() throws Exception {
        // A 201 means this test created the chat account itself, with the password that the login
        // below is expected to accept.
        assertEquals(201, chatAccount("POST", "tinderclone_" + id, "YOUR_XMPP_PASSWORD"));
        new SessionManager(app).setFacebookId(id);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebookid", id).commit();
        // Host.started keeps growing across runs in the same application, so one BaseActivity per
        // start gives counts of 1 and then 2.
        for (int start = 1; start <= 2; start++) {
            // No target class is given, so each run ends 3000 ms after the last activity opened.
            assertTrue(showsMatchList(Host.run(new Intent(app, SplashActivity.class), null, 3000)));
            assertEquals(start, frequency(Host.started, BaseActivity.class));
            assertTrue(XmppService.getConnection().isAuthenticated());
        }
    }

    private static String chatUser() {
        // An empty string stands for no connection, so startsWith checks simply fail until a
        // connection exists.
        return XmppService.getConnection() == null ? "" : String.valueOf(XmppService.getConnection().getUser());
    }

    /** AppSettingsFragment's logout, reached through the side menu; the next account then signs in on the same phone. */
    @Test
    public void logoutEndsTheChatSessionSoTheNextAccountChatsAsItself() throws Exception {
        String ann = ProfileBackend.signIn("Ann");
        Activity shown = Host.run(new Intent(app, SplashActivity.class), BaseActivity.class, 20000);
        // Ann is connected to chat once the connection's user starts with tinderclone_<Ann's id>@.
        assertTrue(Host.await(() -> chatUser().startsWith("tinderclone_" + ann + "@"), 20000));
        // the match list has loaded (its progress dialog came and went) before the user moves on
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 20000));
        // The position of "Settings" in the side_menu array is passed as both position and id of
        // the item click.
        int settings = java.util.Arrays.asList(app.getResources().getStringArray(R.array.side_menu)).indexOf("Settings");
        ((ListView) shown.findViewById(R.id.side_menu)).performItemClick(null, settings, settings);
        // Idling runs the fragment change the menu click queued, so the settings entry exists in
        // the shown activity.
        Host.idle();
        shown.findViewById(R.id.txt_app_setting).performClick();
        shown = Host.run(shadowOf(app).getNextStartedActivity(), AppSettingsActivity.class, 10000);
        shown.findViewById(R.id.layoutLogout).performClick();
        // Confirming the logout dialog is what triggers the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the logout finish and queue the next activity before it is fetched.
        Host.idle();
        shown = Host.run(shadowOf(app).getNextStartedActivity(), LoginNew.class, 10000);
        assertTrue(shown instanceof LoginNew);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("facebookid"));
        assertEquals("", new SessionManager(app).getFacebookId());
        // Logout must also close the Facebook session, not just clear the stored ids.
        assertTrue(Session.getActiveSession().isClosed());

        // The next account reuses this run's id under a new name, so its chat user must start with
        // tinderclone_<id>@ rather than Ann's.
        System.setProperty("facebook.account", id + ",Bea,Next");
        shown.findViewById(R.id.btn_facebook_login).performClick();
        Host.run(shadowOf(app).getNextStartedActivity(), BaseActivity.class, 20000);
        assertTrue(Host.await(() -> chatUser().startsWith("tinderclone_" + id + "@"), 20000));
    }

    /** ACPermissionsActivity asks for each of the manifest's permissions in turn; refused ones don't stop the start. */
    @Test
    public void refusedPermissionsStillLeadToTheSignInScreen() {
        // Splash is only set up to make it start ACPermissionsActivity; that activity is then
        // built from the intent by hand.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ACPermissionsActivity asking = Robolectric.buildActivity(ACPermissionsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        int asked = 0;
        // Every request is refused until the activity finishes, and asked counts how many requests
        // there were.
        for (ShadowActivity.PermissionsRequest request; !asking.isFinishing(); asked++) {
            request = shadowOf(asking).getLastRequestedPermission();
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        }
        assertTrue(asked > 0);
        // Even with every permission refused, the next activity started is the sign-in screen.
        assertEquals(LoginNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationOpensTheChatWithItsSender() throws Exception {
        // A stored Facebook id makes Splash treat the user as signed in, so the tap extras lead
        // straight to the chat.
        new SessionManager(app).setFacebookId("200004");
        Intent tap = new Intent(app, SplashActivity.class).putExtra("fbid", "200005").putExtra("name", "Sam").putExtra("flag", "3");
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Chatactivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sam", next.getStringExtra("name"));
    }

    @Test
    public void failedChatLoginShowsItsToastAndStaysOnTheLoginScreen() throws Exception {
        // Any connection left by an earlier test is closed first, so the login below has to happen
        // anew.
        disconnect();
        // The account is created with a password other than the one the returning-user test uses,
        // so the app's chat login should fail.
        assertEquals(201, chatAccount("POST", "tinderclone_" + id, "another-password"));
        new SessionManager(app).setFacebookId(id);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebookid", id).commit();
        Activity shown = Host.run(new Intent(app, SplashActivity.class), null, 3000);
        // The failure is shown as a toast; this is polled for up to 20 s.
        assertTrue(Host.await(() -> ShadowToast.showedToast("Incorrect username/password or server problem"), 20000));
        assertTrue(shown instanceof LoginActivity);
        // The login screen must stay open rather than finish.
        assertFalse(shown.isFinishing());
    }
}
