/*
 * Tests ChatSingleActivity, opened with a peer's fbid, name and picture. Sending stores the
 * message under the peer's "tinderclone_" id and draws it in the list. When ChatPair has matched
 * both sides and signed them in to XMPP, the message is also delivered to the peer as JSON. The
 * menu test needs no login and works on local messages of the made-up peer "menu1". After each
 * test ChatPair disconnects both connections, so none carries into the next test.
 */
package com.welvelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.BaseActivity;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.DBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;

/** ChatSingleActivity, the chat screen of the chat module, with what it is given: the peer and the messages typed. */
@RunWith(RobolectricTestRunner.class)
public class ChatSingleActivityTest {
    /**
     * A new pair, with new ids, for each test.
     */
    private final ChatPair pair = new ChatPair();

    @After
    public void close() throws Exception {
        pair.close();
    }

    /**
     * The fbid extra is the bare id, and the activity stores and reads messages under
     * "tinderclone_" plus that id.
     */
    private static ChatSingleActivity open(String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSingleActivity.class).putExtra("name", "Peer")
                .putExtra("imagePath", Constant.defaultImageUrl).putExtra("fbid", peer);
        return Robolectric.buildActivity(ChatSingleActivity.class, intent).setup().get();
    }

    private static DBHelper db() {
        // A fresh helper on the same database file, used to check what the activity stored.
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    private static void send(ChatSingleActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.activity_chat_single_message)).setText(text);
        chat.findViewById(R.id.activity_chat_single_send).performClick();
    }

    private static ListView list(ChatSingleActivity chat) {
        return chat.findViewById(R.id.activity_chat_single_listview);
    }

    private static View row(ChatSingleActivity chat, int position) {
        // Builds the row view straight from the adapter, so the list does not need to be laid out.
        return list(chat).getAdapter().getView(position, null, list(chat));
    }

    @Test
    public void sendStoresDrawsAndGoesOverXmppToTheOnlinePeer() throws Exception {
        // The order is match first, then the app login, then the peer. loginPeer waits until the
        // app's roster shows the peer online, which needs the app to be connected.
        pair.match().loginApp().loginPeer();
        ChatSingleActivity chat = open(pair.peer);
        EditText box = chat.findViewById(R.id.activity_chat_single_message);
        View send = chat.findViewById(R.id.activity_chat_single_send);
        // Send stays disabled while the box is empty.
        assertFalse(send.isEnabled());
        box.setText("hi");
        assertTrue(send.isEnabled());
        send.performClick();
        // Runs the work the click queued before the peer's inbox is polled for up to 20 seconds.
        Host.idle();
        JSONObject got = pair.peerReceives();
        assertEquals("hi", got.getString("msg"));
        // The msgId sent is the id of the first message in ChatApplication.singleChat.
        assertEquals(ChatApplication.singleChat.get(0).getId(), got.getString("msgId"));
        assertEquals("hi", db().getmessages("tinderclone_" + pair.peer).get(0).getStrMessage());
        assertEquals(1, list(chat).getAdapter().getCount());
        assertEquals("hi", ((TextView) row(chat, 0).findViewById(R.id.message_text)).getText().toString());
        // The box is emptied after sending.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void loginActivityShipsTheChatStoreFromTheAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database is deleted first, so loadDB has to copy the file anew, and the copy must
        // match assets/db/voting.db byte for byte.
        app.deleteDatabase("voting.db");
        // The activity is only built, not created, and loadDB is called directly.
        Robolectric.buildActivity(LoginActivity.class).get().loadDB();
        try (InputStream shipped = app.getAssets().open("db/voting.db")) {
            assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(app.getDatabasePath("voting.db").toPath()));
        }
    }

    @Test
    public void theMenuTogglesClearsReportsAndLeaves() {
        ChatSingleActivity chat = open("menu1");
        send(chat, "a");
        send(chat, "b");
        // Here getlastmessage returns the text of the newest message, "b".
        assertEquals("b", db().getlastmessage("tinderclone_menu1"));
        View more = chat.findViewById(R.id.layMore);
        // The right menu button shows layMore, and LayCancel hides it again.
        chat.findViewById(R.id.button_menuright).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        chat.findViewById(R.id.LayCancel).performClick();
        assertEquals(View.GONE, more.getVisibility());

        // A new screen for the same peer reads both stored messages back.
        chat = open("menu1");
        assertEquals(2, list(chat).getAdapter().getCount());
        chat.findViewById(R.id.button_menuright).performClick();
        // Clear switches to selection mode: the delete button shows, the menu button hides, and
        // each row gets a check box.
        chat.findViewById(R.id.LayClear).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.button_delete).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.button_menuright).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.imgCheck).getVisibility());
        chat.findViewById(R.id.button_selectall).performClick();
        // Select all followed by delete empties the list and the stored messages, and the menu
        // button returns.
        chat.findViewById(R.id.button_delete).performClick();
        assertEquals(0, list(chat).getAdapter().getCount());
        assertEquals(0, db().getmessages("tinderclone_menu1").size());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.button_menuright).getVisibility());

        chat.findViewById(R.id.LayReport).performClick();
        // Report starts a chooser, and the mail intent inside it carries the report address.
        Intent mail = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"report@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back starts BaseActivity, and the menu button then finishes the screen.
        chat.onBackPressed();
        assertEquals(BaseActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.findViewById(R.id.button_menu).performClick();
        assertTrue(chat.isFinishing());

        // a closed chat no longer hears of new messages
        ChatSingleActivity gone = Robolectric.buildActivity(ChatSingleActivity.class, new Intent().putExtra("fbid", "menu1")).setup().pause().stop().destroy().get();
        Object adapter = list(gone).getAdapter();
        LocalBroadcastManager.getInstance(gone).sendBroadcast(new Intent("new_message"));
        // Runs the broadcast on the main looper. The adapter stays the same object, so a destroyed
        // screen no longer reacts to "new_message".
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter, list(gone).getAdapter());
    }
}
