/*
 * Tests the match-list and message tables of DatabaseHandler on the Robolectric application's
 * database. The helper user builds profiles, reload replaces the whole match list, and add stores
 * a message under the peer's "tinderclone_" id. The helpers names and texts join the results into
 * space-separated strings, so one assertEquals checks both content and order. The tests show that
 * DeleteUnmatchedUserData and deleteMessages accept a peer id with or without the prefix.
 */
package com.melletix.squatornotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * The image URL is built from the fbid, and ladt is the match time the list is sorted by.
     */
    private static LikeMatcheddataForListview user(String fbid, String name, String ladt) {
        LikeMatcheddataForListview u = new LikeMatcheddataForListview();
        u.setFacebookid(fbid);
        u.setUserName(name);
        u.setImageUrl("http://localhost/datingPro/uploads/" + fbid + ".png");
        u.setFlag("3");
        u.setladt(ladt);
        return u;
    }

    private static String names(ArrayList<LikeMatcheddataForListview> list) {
        StringBuilder b = new StringBuilder();
        for (LikeMatcheddataForListview u : list) b.append(u.getUserName()).append(' ');
        // An empty list gives the empty string.
        return b.toString().trim();
    }

    private void reload(LikeMatcheddataForListview... users) {
        db.deleteMatchedlist();
        // The second argument is the user's own fbid, and rows with that id are left out of the
        // list.
        db.insertMatchList(new ArrayList<LikeMatcheddataForListview>(Arrays.asList(users)), "100000000000001");
    }

    /**
     * Status 1 marks a message the user sent, so getStrSender reads true, and it sets msg_status
     * to "1". Any other status stores "0". The method returns the row id that addMsgData assigns.
     */
    private int add(String peer, String msgId, int status, String text) {
        ChatMessageList1 m = new ChatMessageList1();
        m.setId(msgId);
        m.setFbid("tinderclone_" + peer);
        m.setStatus(status);
        m.setMsg_status(status == 1 ? "1" : "0");
        m.setStrMessage(text);
        m.setStrDateTime("10:00 AM Jan 02,2024");
        return db.addMsgData(m);
    }

    private String texts(String peer) {
        StringBuilder b = new StringBuilder();
        for (ChatMessageList1 m : db.getmessages("tinderclone_" + peer)) b.append(m.getStrMessage()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void matchListSkipsOwnIdOrdersByNewestMatchOrMessageAndForgetsEitherIdForm() {
        LikeMatcheddataForListview ann = user("100000000000002", "Ann", "2024-01-01 10:00:00");
        LikeMatcheddataForListview bob = user("100000000000003", "Bob", "2024-01-03 10:00:00");
        LikeMatcheddataForListview cat = user("100000000000004", "Cat", "2024-01-02 10:00:00");
        // Five rows go in. "Me" carries the own id and is skipped, and the second Bob is a
        // duplicate, so 3 profiles remain, newest ladt first: Bob 01-03, Cat 01-02, Ann 01-01.
        reload(ann, bob, cat, user("100000000000001", "Me", "2024-01-09 10:00:00"), user("100000000000003", "Bob", "2024-01-03 10:00:00"));
        assertEquals("Bob Cat Ann", names(db.getUserFindMatch()));
        assertEquals(3, db.getProfilesCount());

        // A message moves the user up, and its time outlives the reload of the list from the server.
        db.updateNewUserMessage("100000000000002", "2024-01-05 08:00:00");
        // Ann's message time, 01-05, is newer than every ladt, so she leads after the reload.
        reload(ann, bob, cat);
        assertEquals("Ann Bob Cat", names(db.getUserFindMatch()));
        assertEquals("Ann", db.getMatchedUserByFB_ID("100000000000002").getUserName());
        // The stored date stays the match time, not the message time.
        assertEquals("2024-01-01 10:00:00", db.getMatchedUserDateByFB_ID("100000000000002"));
        assertEquals("http://localhost/datingPro/uploads/100000000000003.png", db.getMatchedUserUrlByFB_ID("100000000000003"));
        assertNull(db.getMatchedUserByFB_ID("100000000000009"));

        // Either id form removes the user, and Ann's message time goes with her.
        db.DeleteUnmatchedUserData("tinderclone_100000000000002");
        db.DeleteUnmatchedUserData("100000000000003");
        assertEquals("Cat", names(db.getUserFindMatch()));
        reload(ann, cat);
        // Ann is back with only her match time, 01-01, so she sorts after Cat.
        assertEquals("Cat Ann", names(db.getUserFindMatch()));

        db.deleteUserData();
        assertEquals(0, db.getProfilesCount());
    }

    @Test
    public void messagesReadBackInOrderWithTheLastAsAMapAndMarkedRead() {
        // With no messages the map still comes back, just without a lastMsg.
        assertNull(db.getlastmessage("tinderclone_100000000000002").get("lastMsg"));
        int first = add("100000000000002", "foo", 0, "hi");
        add("100000000000002", "100000000000001-1704189600-uuid", 1, "hello");
        add("100000000000003", "foo", 0, "other");
        ArrayList<ChatMessageList1> chat = db.getmessages("tinderclone_100000000000002");
        assertEquals(2, chat.size());
        // The id read back is the row id that addMsgData returned, not the "foo" passed in.
        assertEquals("" + first, chat.get(0).getId());
        assertEquals("hi", chat.get(0).getStrMessage());
        // The first message (status 0) was received, and the second (status 1) was sent.
        assertTrue(!chat.get(0).getStrSender() && chat.get(1).getStrSender());
        assertEquals("10:00 AM Jan 02,2024", chat.get(1).getStrDateTime());

        HashMap<String, String> last = db.getlastmessage("tinderclone_100000000000003");
        assertEquals("other", last.get("lastMsg"));
        assertEquals("0", last.get("msg_status"));
        assertEquals("0", last.get("status"));
        ContentValues cv = new ContentValues();
        cv.put("msg_status", "1");
        // Only peer 3's rows are updated. Peer 2's last message still reads status "1", the value
        // add wrote for it.
        db.updateMessageStatus(cv, "tinderclone_100000000000003");
        assertEquals("1", db.getlastmessage("tinderclone_100000000000003").get("msg_status"));
        assertEquals("1", db.getlastmessage("tinderclone_100000000000002").get("status"));
    }

    @Test
    public void deleteMessagesTakesARowIdAUniqueMessageIdOrAPeerIdInEitherForm() {
        int first = add("100000000000002", "foo", 0, "a");
        add("100000000000002", "foo", 0, "b");
        add("100000000000002", "100000000000001-1704189600-uuid", 1, "c");
        add("100000000000002", null, 1, "d");
        add("100000000000003", "foo", 0, "e");
        add("100000000000004", "foo", 0, "f");

        // A row id removes just that row, "a".
        db.deleteMessages("" + first);
        // "foo" is on four rows, so it names no single message and nothing is removed; b, e and f
        // survive.
        db.deleteMessages("foo");
        // A unique message id removes "c", while "d", which has a null id, remains.
        db.deleteMessages("100000000000001-1704189600-uuid");
        assertEquals("b d", texts("100000000000002"));
        assertEquals("e", texts("100000000000003"));

        // A peer id, bare or prefixed, removes all of that peer's messages, leaving peer 4's "f".
        db.deleteMessages("100000000000002");
        db.deleteMessages("tinderclone_100000000000003");
        assertEquals("", texts("100000000000002") + texts("100000000000003"));
        assertEquals("f", texts("100000000000004"));

        // Adds a profile with an empty own id and a null ladt, so clearAllData below has a profile
        // to remove.
        db.insertMatchList(new ArrayList<LikeMatcheddataForListview>(Arrays.asList(user("100000000000004", "Dan", null))), "");
        // Empties the messages table for every peer.
        db.deleteAllDataForTable("messages");
        assertEquals("", texts("100000000000004"));
        add("100000000000004", null, 1, "g");
        // Removes profiles and messages together, so both counts reach 0.
        db.clearAllData();
        assertEquals(0, db.getProfilesCount() + db.getmessages("tinderclone_100000000000004").size());
    }
}
