package com.melletix.androidpushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.melletix.Host;
import com.melletix.melletix.SplashActivity;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.ChoiceActivity;
import com.welvelix.utils.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push as the push service does and lets the app handle it; returns the notifications shown. */
    private List<Notification> push(String action, String sender) throws Exception {
        notifications.cancelAll();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.melletix")
                .putExtra("payload", "hello").putExtra("action", action).putExtra("dt", "2026-12-18 10:15:00")
                .putExtra("sfid", sender).putExtra("sname", "Sam").putExtra("sprof_pic", "pic.png").putExtra("like_flag", "3");
        app.sendBroadcast(push);
        Host.await(() -> shadowOf(notifications).size() > 0, 5000);
        return shadowOf(notifications).getAllNotifications();
    }

    private static LikeMatcheddataForListview match(String fbid, String ladt) {
        LikeMatcheddataForListview user = new LikeMatcheddataForListview();
        user.setFacebookid(fbid);
        user.setUserName("User " + fbid);
        user.setladt(ladt);
        return user;
    }

    @Test
    public void chatPushStoresTheTimeBroadcastsAndNotifiesWhenMessagesAreOn() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertMatchList(new ArrayList<>(Arrays.asList(match("300001", "2026-12-01 00:00:00"), match("300002", "2026-12-02 00:00:00"))), "300000");
        List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("new_message"));

        List<Notification> shown = push("chat", "300001");
        assertEquals(1, shown.size());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown.get(0).defaults);
        assertEquals("300001", db.getUserFindMatch().get(0).getFacebookid());
        assertEquals(1, local.size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "newmessage".equals(i.getAction())));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isMessage", false).commit();
        assertEquals(0, push("chat", "300002").size());
    }

    @Test
    public void momentLikeNotifiesUnlessTurnedOff() throws Exception {
        assertEquals(1, push("2", "300003").size());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isMomentLike", false).commit();
        assertEquals(0, push("2", "300003").size());
    }

    @Test
    public void newMatchNotifiesAndRefreshesTheMatchListAndATapOpensTheSender() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebookid", "300004").commit();
        assertEquals(1, push("3", "300005").size());
        assertTrue(Host.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "GET_LIKE_MATCHED_DATA".equals(i.getAction())), 5000));
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("300005", tap.getStringExtra("fbid"));
        assertEquals("Sam", tap.getStringExtra("name"));
    }

    @Test
    public void notificationUtilsOpensChoiceActivityUnlessSwitchedOff() {
        NotificationUtils.showNotification = false;
        NotificationUtils.showNotification(app, "Title", "Text");
        assertEquals(0, shadowOf(notifications).size());
        NotificationUtils.showNotification = true;
        NotificationUtils.showNotification(app, "Title", "Text");
        Notification shown = shadowOf(notifications).getNotification(NotificationUtils.id);
        assertEquals(ChoiceActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notifyNewMessageShowsItsToast() {
        assertNull(ShadowToast.getLatestToast());
        app.sendBroadcast(new Intent("com.welvelix.new.message").putExtra("Message", "You have a new match"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
