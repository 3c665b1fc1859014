package com.melletix.melletix;

import static com.welvelix.ChatPair.chatAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.fragments.MessageFragment;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.SessionManager;
import com.welvelix.LoginActivity;
import com.welvelix.service.XmppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String account = System.getProperty("facebook.account");
    /** A new user on every run: the servers keep their accounts until they are restarted. */
    private final String id = "2" + System.nanoTime();

    private static boolean showsMatchList(Activity shown) {
        return shown instanceof BaseActivity
                && ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageFragment;
    }

    /** Closes the chat connection, which outlives a test; disconnect() clears it on a thread of its own. */
    private static void disconnect() throws Exception {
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
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void signOut() throws Exception {
        System.setProperty("facebook.account", account);
        disconnect();
        freshEventBus();
    }

    @Test
    public void newUserSignsInWithFacebookAndGetsAChatAccount() throws Exception {
        System.setProperty("facebook.account", id + ",Nina,New");
        Activity shown = Host.run(new Intent(app, SplashActivity.class), LoginNew.class, 20000);
        assertTrue(shown instanceof LoginNew);
        shown.findViewById(R.id.btn_facebook_login).performClick();
        shown = Host.run(shadowOf(app).getNextStartedActivity(), BaseActivity.class, 20000);
        assertTrue(showsMatchList(shown));
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("facebookid", ""));
        assertEquals(id, new SessionManager(app).getFacebookId());
        assertTrue(Host.await(() -> chatAccount("GET", "tinderclone_" + id, null) == 200, 10000));
    }

    @Test
    public void returningUserGoesStraightThroughTheChatLogin() throws Exception {
        assertEquals(201, chatAccount("POST", "tinderclone_" + id, "YOUR_XMPP_PASSWORD"));
        new SessionManager(app).setFacebookId(id);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebookid", id).commit();
        Activity shown = Host.run(new Intent(app, SplashActivity.class), BaseActivity.class, 20000);
        assertTrue(showsMatchList(shown));
        assertTrue(Host.await(() -> XmppService.getConnection() != null && XmppService.getConnection().isAuthenticated(), 20000));
    }

    @Test
    public void notificationOpensTheChatWithItsSender() throws Exception {
        new SessionManager(app).setFacebookId("200004");
        Intent tap = new Intent(app, SplashActivity.class).putExtra("fbid", "200005").putExtra("name", "Sam").putExtra("flag", "3");
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Chatactivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sam", next.getStringExtra("name"));
    }

    @Test
    public void failedChatLoginShowsItsToast() throws Exception {
        disconnect();
        assertEquals(201, chatAccount("POST", "tinderclone_" + id, "another-password"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebookid", id).commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(Host.await(() -> ShadowToast.showedToast("Incorrect username/password or server problem"), 20000));
    }
}
