/*
 * Robolectric tests that start Chatactivity with intent extras and check what it shows, stores and
 * sends. Messages are seeded straight into DatabaseHandler under "tinderclone_" plus the peer id,
 * and rows are read back by asking the chat list's adapter for views. The helpers are public or
 * package static so that other tests can reuse them. The report and block tests check their effect
 * in the stub backend's state through ChatPair, and each test uses a peer id of its own.
 */
package com.android.slidingmenu.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.tabview.TwoTabBarView;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.utility.Constant;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.ChatPair;
import com.welvelix.service.GetMatchedUserService;
import com.welvelix.utils.ZoomImage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chatactivity with its two pages, the chat (Chatsinglefragment) and About; the local store and the backend of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ChatactivityTest {

    /**
     * The extras name "Peer", age "25" and status "Hi there" are the values the banner and About
     * assertions expect; flag "3" gives a normal chat and "4" a blocked one.
     */
    public static Chatactivity open(String peer, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chatactivity.class).putExtra("name", "Peer")
                .putExtra("imagePath", Constant.defaultImageUrl).putExtra("fbid", peer).putExtra("flag", flag)
                .putExtra("age", "25").putExtra("status", "Hi there");
        return Robolectric.buildActivity(Chatactivity.class, intent).setup().get();
    }

    public static void store(String peer, String text, boolean mine) {
        // The null id lets the store give the message its row id; status 1 is what getmessages
        // turns back into a message sent by the user.
        ChatMessageList1 msg = new ChatMessageList1(null, text, mine, "Mon10:00 AM", false);
        msg.setFbid("tinderclone_" + peer);
        msg.setStatus(mine ? 1 : 0);
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addMsgData(msg);
    }

    /** The row the chat list draws at this position. */
    public static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.activity_chat_single_listview);
        // A null convertView makes the adapter build a fresh row, so a row can be checked without
        // laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching the whole window also finds views inside the pager's fragments, such as the
        // About page.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void openShowsTheStoredHistoryOrTheMatchedBanner() {
        // A peer with no stored messages gets the matched banner naming the peer.
        Chatactivity empty = open("empty1", "3");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.laySenderDashboard).getVisibility());
        assertEquals("You matched with Peer", text(empty, R.id.txtMatched));
        assertEquals("Peer", text(empty, R.id.txtsendername));

        store("hist1", "hello", true);
        store("hist1", "hi back", false);
        Chatactivity chat = open("hist1", "3");
        assertEquals(View.GONE, chat.findViewById(R.id.laySenderDashboard).getVisibility());
        // getmessages returns the oldest message first, so row 0 is "hello" (own, llChatChild) and
        // row 1 is "hi back" (received, llChatChild1).
        View mine = row(chat, 0), theirs = row(chat, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llChatChild).getVisibility());
        assertTrue(text(mine, R.id.message_text).startsWith("hello"));
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.llChatChild1).getVisibility());
        assertTrue(text(theirs, R.id.message_text1).startsWith("hi back"));

        // blank text is not sent: NotifyNewMessage shows "Message is empty"
        ((android.widget.EditText) chat.findViewById(R.id.activity_chat_single_message)).setText("   ");
        chat.findViewById(R.id.activity_chat_single_send).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Message is empty", text(ShadowToast.getLatestToast().getView(), R.id.text));
        // The blank text was not stored: the conversation still holds only the two seeded
        // messages.
        assertEquals(2, new DatabaseHandler(chat).getmessages("tinderclone_hist1").size());

        // flag 4 (blocked) leaves the chat read-only
        Chatactivity blocked = open("hist1", "4");
        assertEquals(View.GONE, blocked.findViewById(R.id.activity_chat_single_send).getVisibility());
        assertEquals(View.GONE, blocked.findViewById(R.id.activity_chat_single_message).getVisibility());
    }

    @Test
    public void theAboutTabShowsThePeerAndHidesTheMoreItem() throws Exception {
        Chatactivity chat = open("about1", "3");
        TwoTabBarView tabs = (TwoTabBarView) chat.findViewById(R.id.customTabBar);
        // Child 1 of the tab bar is the About tab and child 0 is the chat.
        tabs.getChildAt(1).performClick();
        Host.await(() -> chat.findViewById(R.id.about_name) != null, 20000, false);
        assertEquals("Peer, 25", text(chat, R.id.about_name));
        assertEquals("Hi there", text(chat, R.id.about_status));
        // Chatactivity.menu is static; the settings item is hidden while About is shown and comes
        // back on the chat page.
        assertFalse(Chatactivity.menu.findItem(R.id.action_settings).isVisible());
        tabs.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Chatactivity.menu.findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void deleteRemovesTheSelectedMessagesOnly() {
        for (String text : new String[]{"one", "two", "three"}) {
            store("del1", text, true);
        }
        Chatactivity chat = open("del1", "3");
        // LayClear turns on selection mode, which shows a check box on each row.
        chat.findViewById(R.id.LayClear).performClick();
        for (int position : new int[]{0, 2}) {
            View check = row(chat, position).findViewById(R.id.imgCheck);
            assertEquals(View.VISIBLE, check.getVisibility());
            check.performClick();
        }
        // Rows 0 and 2 ("one" and "three") are checked, so deleting leaves only "two", both in the
        // list and in the store.
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        assertEquals(1, ((ListView) chat.findViewById(R.id.activity_chat_single_listview)).getAdapter().getCount());
        assertEquals("two", new DatabaseHandler(chat).getmessages("tinderclone_del1").get(0).getStrMessage());
        assertEquals(1, new DatabaseHandler(chat).getmessages("tinderclone_del1").size());
    }

    @Test
    public void tappingAPictureZoomsIt() throws Exception {
        // a URL of its own: AQuery would make this load wait for a load of the same URL left by another test
        String url = Constant.defaultImageUrl + "?zoom=" + System.nanoTime();
        // The stored message text is an image URL, so its row shows the picture view instead of
        // plain text.
        store("zoom1", url, false);
        Chatactivity chat = open("zoom1", "3");
        View picture = row(chat, 0).findViewById(R.id.imageView2);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        // Tapping the picture starts ZoomImage and passes the same URL in the "imagepath" extra.
        Intent zoom = shadowOf(chat).getNextStartedActivity();
        assertEquals(ZoomImage.class.getName(), zoom.getComponent().getClassName());
        assertEquals(url, zoom.getStringExtra("imagepath"));
        // Starting ZoomImage from that intent must load the picture into its image view within
        // 20000 ms.
        ZoomImage shown = Robolectric.buildActivity(ZoomImage.class, zoom).setup().get();
        assertTrue(Host.await(() -> ((ImageView) shown.findViewById(R.id.zoom_image)).getDrawable() != null, 20000, false));
    }

    @Test
    public void reportSendsThisPeerToTheBackend() throws Exception {
        // match() runs before the chat opens, so the backend knows both users and accepts the
        // report.
        ChatPair pair = new ChatPair().match();
        Chatactivity chat = open(pair.peer, "3");
        chat.findViewById(R.id.LayReport).performClick();
        assertTrue(Host.await(() -> "User Reported. Thanks for letting us know.".equals(ShadowToast.getTextOfLatestToast()), 20000, false));
        JSONArray reports = ChatPair.backendState().getJSONArray("reports");
        boolean found = false;
        for (int i = 0; i < reports.length(); i++) {
            // Looks for a report made by me about this peer; |= keeps found true once one report
            // matches.
            found |= reports.getJSONObject(i).getString("by").equals(pair.me) && reports.getJSONObject(i).getString("user").equals(pair.peer);
        }
        assertTrue(found);
    }

    @Test
    public void blockTellsTheBackendReloadsTheMatchesAndCloses() throws Exception {
        ChatPair pair = new ChatPair();
        Chatactivity chat = open(pair.peer, "3");
        // refused by the backend, which doesn't know me yet: the chat stays open
        chat.findViewById(R.id.LayBlock).performClick();
        // Before match() the backend refuses the block with "Unknown user", and the chat stays
        // open.
        assertTrue(Host.await(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()), 20000, false));
        assertFalse(chat.isFinishing());

        pair.match();
        chat.findViewById(R.id.LayBlock).performClick();
        // This toast appears as soon as the button is tapped, before the backend has answered.
        assertEquals("Block tapped", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.await(chat::isFinishing, 20000, false));
        assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetMatchedUserService.class.getName(), reload.getComponent().getClassName());
        // After a block the backend accepts, the activity closes and starts GetMatchedUserService
        // with only my id, so the match list is reloaded.
        assertArrayEquals(new String[]{pair.me}, reload.getStringArrayExtra("params"));
        // the match now comes back flagged 4 (blocked)
        assertEquals(4, ProfileBackend.post(Constant.getliked_url, "ent_user_fbid", pair.me).getJSONArray("likes").getJSONObject(0).getInt("flag"));
    }
}
