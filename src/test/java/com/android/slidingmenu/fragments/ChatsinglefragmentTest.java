/*
 * Drives the one-to-one chat screen end to end against stub servers. A ChatPair matches and signs
 * in me and a peer, and the screen is opened for the peer. Each test checks what reaches the peer
 * over XMPP or as a backend push, what is drawn in the list, and what lands in the local
 * DatabaseHandler store, keyed by "tinderclone_" plus the peer's id. Tests cover sending text and
 * photos, receiving with or without the chat shown, notifications on a locked screen, and
 * unmatching in both directions; the pair is closed after each test.
 */
package com.android.slidingmenu.fragments;

import static com.android.slidingmenu.activities.ChatactivityTest.open;
import static com.android.slidingmenu.activities.ChatactivityTest.row;
import static com.android.slidingmenu.activities.ChatactivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.activities.ProfileBackend;
import com.melletix.R;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;
import com.melletix.melletix.utility.Constant;
import com.melletix.squatornotchat.DatabaseHandler;
import com.melletix.Host;
import com.welvelix.ChatApplication;
import com.welvelix.ChatPair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The chat page against the servers of stubs/: me signed in through XmppService, the peer a plain XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class ChatsinglefragmentTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own pair, which close()
     * shuts down afterwards.
     */
    private final ChatPair pair = new ChatPair();

    @After
    public void close() throws Exception {
        pair.close();
    }

    /**
     * Opens a handler on the test application's context; assertions read through it what the
     * activity stored.
     */
    private DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts rows through the list's adapter rather than its laid-out children, so no layout pass
     * is needed.
     */
    private int shown(Activity chat) {
        return ((ListView) chat.findViewById(R.id.activity_chat_single_listview)).getAdapter().getCount();
    }

    /**
     * Types into the message box, presses send, then calls Host.idle before returning, which
     * callers rely on before reading the list or database.
     */
    private void type(Activity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.activity_chat_single_message)).setText(text);
        chat.findViewById(R.id.activity_chat_single_send).performClick();
        Host.idle();
    }

    /**
     * True when the backend's recorded pushes hold one addressed to the peer whose payload equals
     * the text exactly; it reads fresh state on each call, so it can be polled.
     */
    private boolean pushed(String text) throws Exception {
        JSONArray pushes = ChatPair.backendState().getJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) {
            if (pushes.getJSONObject(i).getString("to").equals(pair.peer) && pushes.getJSONObject(i).getString("payload").equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the peer as my match under the name "Peer", the name the toast and notification texts
     * below are expected to show.
     */
    private void matchStored() {
        LikeMatcheddataForListview peer = new LikeMatcheddataForListview();
        peer.setFacebookid(pair.peer);
        peer.setUserName("Peer");
        db().insertMatchList(new ArrayList<>(Collections.singletonList(peer)), pair.me);
    }

    @Test
    public void sendTextStoresDrawsAndGoesOverXmppToAnOnlinePeerElseAsAPush() throws Exception {
        pair.match().loginApp().loginPeer();
        Chatactivity chat = open(pair.peer, "3");
        type(chat, "hello");
        JSONObject got = pair.peerReceives();
        assertEquals("hello", got.getString("msg"));
        assertEquals("1", got.getString("msgType"));
        // The id sent over XMPP is the one kept on the first entry of ChatApplication.singleChat,
        // and it begins with my id and a hyphen.
        assertEquals(ChatApplication.singleChat.get(0).getId(), got.getString("msgId"));
        assertTrue(got.getString("msgId").startsWith(pair.me + "-"));
        assertEquals(1, shown(chat));
        assertTrue(((TextView) row(chat, 0).findViewById(R.id.message_text)).getText().toString().startsWith("hello"));
        // The stored text must be exactly "hello", while the drawn text only has to start with it.
        assertEquals("hello", db().getmessages("tinderclone_" + pair.peer).get(0).getStrMessage());

        // Dropping the peer's connection and waiting until my roster no longer reports the peer
        // forces the next send down the push path.
        pair.peerConnection.disconnect();
        assertTrue(Host.await(() -> !com.welvelix.service.XmppService.getRoster("tinderclone_" + pair.peer), 10000));
        type(chat, "later");
        assertTrue(Host.await(() -> pushed("later"), 20000, false));
        // The message is still drawn, making two rows, although it went as a push.
        assertEquals(2, shown(chat));

        // a peer signed out of the backend can't be pushed to
        ProfileBackend.post(Constant.logout_url, "ent_user_fbid", pair.peer);
        // After that logout the same send must end in the toast below instead of a push.
        type(chat, "gone");
        assertTrue(Host.await(() -> "Could not send message user is logged out".equals(ShadowToast.getTextOfLatestToast()), 20000, false));
    }

    /** Stands in for the device's media provider, which Android asks to scan the camera's file:// output. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call, whatever the method, with the same content URI under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        /**
         * Queries return an empty cursor with no columns; the remaining operations change nothing.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(new String[0]); }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void photosFromCameraAndGalleryAreUploadedAndSentAsTheirUrl() throws Exception {
        // Registering under MediaStore.AUTHORITY routes this test's media provider requests to the
        // stub above.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        pair.match().loginApp().loginPeer();
        Chatactivity chat = open(pair.peer, "3");
        // The camera result below carries an empty intent, so this file in external storage is the
        // picture the take-photo path has to read; it is written as a 40 by 30 PNG despite the
        // .jpg name.
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.LayTakePhoto).performClick();
        // Answers the request the activity itself started with RESULT_OK, reusing that request's
        // intent.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        chat.findViewById(R.id.LayGallery).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Sets, because the two uploads may arrive in either order; only two distinct URLs, equal
        // as a set to the two stored messages, are required.
        Set<String> sent = new HashSet<>(), stored = new HashSet<>();
        assertTrue(Host.await(() -> pair.inbox.size() == 2, 20000));
        for (int i = 0; i < 2; i++) {
            String url = pair.peerReceives().getString("msg");
            assertTrue(url, url.startsWith("http://" + com.welvelix.utils.Constants.SERVER + "/datingPro/uploads/"));
            sent.add(url);
            stored.add(db().getmessages("tinderclone_" + pair.peer).get(i).getStrMessage());
        }
        assertEquals(2, sent.size());
        assertEquals(sent, stored);
        // The second row shows its image view, so a URL message is drawn as a picture.
        assertEquals(android.view.View.VISIBLE, row(chat, 1).findViewById(R.id.imageView1).getVisibility());

        // a capture that can't be read, or a gallery item with no file behind it, sends nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android: no picture, no bitmap
        // With the file gone and invalid image data refused, the camera path has nothing to
        // decode, and the gallery item is the stub's content URI with no real file behind it.
        photo.delete();
        chat.findViewById(R.id.LayTakePhoto).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        chat.findViewById(R.id.LayGallery).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Passes only if the peer's inbox stays empty for the whole 5000 wait.
        assertFalse(Host.await(() -> !pair.inbox.isEmpty(), 5000));

        // deleting a picture deletes its stored row too
        chat.findViewById(R.id.LayClear).performClick();
        // Selects the first row only, so after the delete one of the two stored photos must
        // remain.
        row(chat, 0).findViewById(R.id.imgCheck).performClick();
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        assertEquals(1, db().getmessages("tinderclone_" + pair.peer).size());
    }

    @Test
    public void aReceivedMessageIsStoredAndRefreshesTheOpenChatElseToastsAndBroadcasts() throws Exception {
        pair.match().loginApp().loginPeer();
        matchStored();
        Chatactivity chat = open(pair.peer, "3");
        // Sent as "hey#extra": the drawn text must start with "hey" and the stored text must be
        // exactly "hey", so the part from "#" on is not kept.
        pair.peerSends(new JSONObject().put("msgId", "m1").put("msg", "hey#extra").put("msgType", "1"));
        assertTrue(Host.await(() -> shown(chat) == 1, 20000));
        assertTrue(((TextView) row(chat, 0).findViewById(R.id.message_text1)).getText().toString().startsWith("hey"));
        assertEquals("hey", db().getmessages("tinderclone_" + pair.peer).get(0).getStrMessage());

        // another chat was open and is closed now
        ActivityController<Chatactivity> other = Robolectric.buildActivity(Chatactivity.class,
                new Intent().putExtra("fbid", "someone").putExtra("flag", "3")).setup();
        other.pause().stop().destroy();
        pair.peerSends(new JSONObject().put("msgId", "m2").put("msg", "again").put("msgType", "1"));
        // The toast and the "newmessage" broadcast are each polled for separately, after the
        // message is found stored.
        assertTrue(Host.await(() -> db().getmessages("tinderclone_" + pair.peer).size() == 2, 20000));
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null, 10000));
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view; its sender name comes from the match row matchStored
        // wrote.
        assertEquals("You have a new message from Peer", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        assertTrue(Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "newmessage".equals(sent.getAction()) && "again".equals(sent.getStringExtra("message"))), 10000));
    }

    @Test
    public void onALockedScreenANotificationOpensTheChatAndANewMatchIsAnnounced() throws Exception {
        pair.match().loginApp().loginPeer();
        matchStored();
        // Restricted input mode on the keyguard makes the screen count as locked for this test,
        // and the incoming message is then expected as a notification.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        pair.peerSends(new JSONObject().put("msgId", "m3").put("msg", "wake up").put("msgType", "1"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(Host.await(() -> shadowOf(notifications).size() == 1, 20000));
        // The notification's content intent is a PendingIntent; its saved intent must start
        // Chatactivity for the peer.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Chatactivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(pair.peer, opens.getStringExtra("fbid"));
        assertEquals("you have a message from Peer", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        // A message of type "4" with an empty body must lead to the new-match broadcast checked
        // below.
        pair.peerSends(new JSONObject().put("msgId", "m4").put("msg", "").put("msgType", "4"));
        assertTrue(Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.welvelix.new.message".equals(sent.getAction()) && "You have a new match".equals(sent.getStringExtra("Message"))), 20000));
    }

    @Test
    public void unmatchPurgesLocallyAndTellsThePeerWhoseAppPurgesToo() throws Exception {
        // The match row and one message exist only locally; the pair has not yet been matched or
        // signed in, so the backend does not know me.
        matchStored();
        store(pair.peer, "bye", true);
        Chatactivity chat = open(pair.peer, "3");
        // refused by the backend, which doesn't know me yet: nothing is purged
        chat.findViewById(R.id.LayUnmatch).performClick();
        assertTrue(Host.await(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // On refusal the screen stays open and the stored message survives.
        assertFalse(chat.isFinishing());
        assertEquals(1, db().getmessages("tinderclone_" + pair.peer).size());

        pair.match().loginApp().loginPeer();
        chat.findViewById(R.id.LayUnmatch).performClick();
        // Once the backend accepts, the screen finishes itself. The stored messages and match row
        // must then be gone, my backend likes empty, and the peer must receive a type "5" message.
        assertTrue(Host.await(chat::isFinishing, 20000));
        assertEquals("User unmatched", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getmessages("tinderclone_" + pair.peer).size());
        assertNull(db().getMatchedUserByFB_ID(pair.peer));
        assertEquals(0, ProfileBackend.post(Constant.getliked_url, "ent_user_fbid", pair.me).getJSONArray("likes").length());
        assertEquals("5", pair.peerReceives().getString("msgType"));

        // the other way round: the peer unmatches me
        matchStored();
        // Rebuilds a local match and message so the peer's unmatch has something to purge.
        store(pair.peer, "bye again", false);
        // A type "5" message from the peer must empty the stored chat, drop the match row and
        // start BaseActivity.
        pair.peerSends(new JSONObject().put("msgId", "foo").put("msg", "Unmatched by Friend").put("msgType", "5"));
        assertTrue(Host.await(() -> db().getmessages("tinderclone_" + pair.peer).isEmpty() && db().getMatchedUserByFB_ID(pair.peer) == null, 20000));
        assertEquals(BaseActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
