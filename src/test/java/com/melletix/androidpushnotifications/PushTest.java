/*
 * Tests the app's push handling by broadcasting intents shaped like the push service's and then
 * reading the shadow notification manager, the broadcasts the app sent and, through Host, the
 * activities a tapped notification opens. Matches and chat messages are made through
 * ProfileBackend, and the push the backend recorded for them is read back from
 * ChatPair.backendState(). Other pushes are built by hand. Each test turns its notification
 * preference off last, because after that change push() is expected to return no notifications.
 */
package com.melletix.androidpushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.activities.ProfileBackend;
import com.melletix.Host;
import com.melletix.melletix.utility.Constant;
import com.welvelix.ChatPair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every notification the app posts, and push() reads from
     * it.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push as the push service does and lets the app handle it; returns the notifications shown. */
    private List<Notification> push(Intent push) throws Exception {
        // Clearing first means the list returned below holds only what this push produced, not the
        // notifications left by earlier calls.
        notifications.cancelAll();
        // The action and the category address the broadcast to the app's push receiver in the same
        // way the push service would.
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.melletix"));
        // The result of the wait is ignored: when nothing is shown, it waits the full 5000 ms and
        // the empty list that follows is what the preference-off checks expect.
        Host.await(() -> shadowOf(notifications).size() > 0, 5000);
        return shadowOf(notifications).getAllNotifications();
    }

    /** The newest push that the backend recorded for the user, each of its fields an extra, as the push service sends it. */
    public static Intent recordedPushTo(String fbid) throws Exception {
        // Recorded pushes are appended, so the loop walks from the end to find the newest push for
        // the user.
        JSONArray pushes = ChatPair.backendState().getJSONArray("pushes");
        // The loop has no lower bound, so the caller must know a push to fbid was recorded;
        // otherwise the index drops below zero and getJSONObject throws.
        for (int i = pushes.length() - 1; ; i--) {
            JSONObject recorded = pushes.getJSONObject(i);
            if (recorded.getString("to").equals(fbid)) {
                Intent push = new Intent();
                for (java.util.Iterator<String> fields = recorded.keys(); fields.hasNext(); ) {
                    String field = fields.next();
                    // getString turns every field into a string, so each extra arrives as a
                    // String, as the service delivers it.
                    push.putExtra(field, recorded.getString(field));
                }
                return push;
            }
        }
    }

    @Test
    public void backendsMatchAndChatPushesNotifyAndATapOpensTheChat() throws Exception {
        // signIn makes Mia the signed-in user, while user only creates Sam on the backend.
        String me = ProfileBackend.signIn("Mia"), sam = ProfileBackend.user("Sam");
        ProfileBackend.rate(me, sam, "1");
        // Only after both users rate each other with "1" does the backend record the match push to
        // Mia that the next line delivers.
        ProfileBackend.rate(sam, me, "1");
        assertEquals(1, push(recordedPushTo(me)).size());
        // Handling the match push must lead the app to broadcast the matched data, and its
        // response must mention Sam's id; this is polled for up to 10 s.
        assertTrue(Host.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "GET_LIKE_MATCHED_DATA".equals(i.getAction())
                && i.getStringExtra("GET_MATCHED_RESPONSE").contains(sam)), 10000));

        // Sam's app sends a chat push as Chatsinglefragment does.
        ProfileBackend.post(Constant.PUSH_MESSAGE, "ent_user_fbid", sam, "ent_user_recever_fbid", me, "ent_message", "hello", "ent_msg_type", "1");
        // The chat post made just above is now the newest push recorded for Mia.
        Intent chat = recordedPushTo(me);
        List<Notification> shown = push(chat);
        assertEquals(1, shown.size());
        assertEquals("you have message from Sam", shadowOf(shown.get(0)).getContentText());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "newmessage".equals(i.getAction())));
        // The notification's content intent is replayed through Host until a Chatactivity shows,
        // as a tap on it would be.
        Activity opened = Host.run(shadowOf(shown.get(0).contentIntent).getSavedIntent(), Chatactivity.class, 10000);
        assertTrue(opened instanceof Chatactivity);
        assertEquals("Sam", Chatactivity.name);
        // Flag "3" is the value the chat screen receives when it is opened from a notification.
        assertEquals("3", Chatactivity.flag);

        // commit writes the preference synchronously, so the receiver already reads false when the
        // same chat push is replayed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isMessage", false).commit();
        assertEquals(0, push(chat).size());
    }

    @Test
    public void momentLikeNotifiesUnlessTurnedOff() throws Exception {
        // A moment-like push is built by hand; the backend is not involved.
        Intent like = new Intent().putExtra("payload", "liked").putExtra("action", "2").putExtra("sfid", "300003").putExtra("sname", "Sam");
        List<Notification> sams = push(like);
        assertEquals(1, sams.size());
        // Because push() cancels first, a second like from another sender counts as one
        // notification again.
        assertEquals(1, push(new Intent(like).putExtra("sname", "Ann")).size());
        // Only the first notification's intent is checked, for the sender name it carries to the
        // opened screen.
        assertEquals("Sam", shadowOf(sams.get(0).contentIntent).getSavedIntent().getStringExtra("name"));
        // The wake lock taken while the push is handled must be released afterwards.
        assertTrue(Host.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 5000));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isMomentLike", false).commit();
        assertEquals(0, push(like).size());
    }

    @Test
    public void notifyNewMessageShowsItsToast() {
        // No toast is shown before the broadcast, so the count below can only come from it.
        assertNull(ShadowToast.getLatestToast());
        // This is a plain app broadcast rather than a push, and its receiver only runs once the
        // main looper is idled.
        app.sendBroadcast(new Intent("com.welvelix.new.message").putExtra("Message", "You have a new match"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
