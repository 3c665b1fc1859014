/*
 * Robolectric tests that reach ChoiceActivity the way a user does: they post the app's
 * notification, replay the Intent behind a tap on it, then press one of the screen's buttons. A
 * ChatPair supplies the two accounts and is closed after every test. The single-chat test first
 * opens a chat through BaseActivity's match list, so there is a last chat to come back to. The
 * logout test checks that signing out drops the XMPP connection, the single-chat preferences and
 * the stored id, and that a fresh start asks for sign-in again.
 */
package com.welvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.fragments.MessageFragmentTest;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.LoginNew;
import com.melletix.melletix.SplashActivity;
import com.melletix.melletix.utility.SessionManager;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;
import com.welvelix.utils.NotificationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ChoiceActivity as its notification (NotificationUtils) opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own pair, which close()
     * releases afterwards.
     */
    private final ChatPair pair = new ChatPair();

    @After
    public void close() throws Exception {
        pair.close();
    }

    /** Shows the notification, unless switched off, and taps it. */
    private ChoiceActivity openFromItsNotification() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // With the static flag cleared, showNotification must post nothing, which the shadow
        // NotificationManager's zero count confirms.
        NotificationUtils.showNotification = false;
        NotificationUtils.showNotification(app, "Title", "Text");
        assertEquals(0, shadowOf(notifications).size());
        // The flag is static, so it is set back to true here and stays on for later tests.
        NotificationUtils.showNotification = true;
        NotificationUtils.showNotification(app, "Title", "Text");
        // Robolectric keeps the Intent saved in the notification's PendingIntent, so the tap is
        // replayed without a notification shade; the notification is found by
        // NotificationUtils.id.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(NotificationUtils.id).contentIntent).getSavedIntent();
        return (ChoiceActivity) Host.run(tap, ChoiceActivity.class, 10000);
    }

    @Test
    public void singleChatReopensTheLastChatWithItsMatch() throws Exception {
        pair.match();
        MessageFragmentTest.pictured(pair.me, pair.peer);
        new SessionManager(app).setFacebookId(pair.me);
        // The last chat must exist before the choice screen opens, so the test goes through the
        // match list and Chatactivity first.
        BaseActivity base = (BaseActivity) Host.run(new Intent(app, BaseActivity.class), BaseActivity.class, 10000);
        ListView matches = (ListView) base.findViewById(R.id.menu_right_ListView);
        // The match list fills asynchronously; exactly one row is expected, the peer matched
        // above.
        assertTrue(Host.await(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 1, 20000));
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        Host.run(shadowOf(app).getNextStartedActivity(), Chatactivity.class, 10000);

        openFromItsNotification().findViewById(R.id.activity_choice_singlechat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Chatactivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(pair.peer, chat.getStringExtra("fbid"));
        assertEquals("Peer", chat.getStringExtra("name"));
        assertEquals("3", chat.getStringExtra("flag"));
    }

    @Test
    public void logoutSignsOutEndsTheChatAndTheNextStartAsksForSignIn() throws Exception {
        pair.loginApp();
        new SessionManager(app).setFacebookId(pair.me);
        ChoiceActivity choice = openFromItsNotification();
        // The single-chat preferences are seeded after the screen opens, so the logout can be seen
        // clearing them.
        Constants.getPrefEdit(choice).putBoolean("preferences_setup_single", true).putString("preferences_single_friend", "tinderclone_x").commit();
        choice.findViewById(R.id.activity_choice_logout).performClick();
        assertTrue(Host.await(() -> XmppService.getConnection() == null, 10000));
        // With a default of true, these pass only if logout stored false, not if it just removed
        // the keys.
        assertFalse(Constants.getBoolean(choice, "preferences_logged_in", true));
        assertFalse(Constants.getBoolean(choice, "preferences_setup_single", true));
        assertNull(Constants.getString(choice, "preferences_single_friend"));
        assertTrue(ChatApplication.singleChat.isEmpty());
        assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.run(shadowOf(app).getNextStartedActivity(), LoginNew.class, 10000) instanceof LoginNew);
        assertTrue(choice.isFinishing());
        assertEquals("", new SessionManager(app).getFacebookId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("facebookid"));
        // A cold start through SplashActivity must now land on LoginNew, so no sign-in survived
        // the logout.
        assertTrue(Host.run(new Intent(app, SplashActivity.class), LoginNew.class, 10000) instanceof LoginNew);
    }
}
