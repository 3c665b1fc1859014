/*
 * Tests MessageFragment as BaseActivity shows it, against stub servers through ChatPair and
 * ProfileBackend. Helpers set up matched users with pictures, stored messages and moments, and
 * open builds the activity and takes the fragment from its container. list, rows, row and text
 * read the match list, drawn tells which drawable resource an image shows, and drag sends a touch
 * sequence to a moment card. Tests cover the match list and its search boxes, swiping friends'
 * moments, the actions on the card on top, reloading on a push, and the camera and navigation
 * buttons.
 */
package com.android.slidingmenu.fragments;

import static com.android.slidingmenu.activities.ProfileBackend.post;
import static com.android.slidingmenu.activities.ProfileBackend.rate;
import static com.android.slidingmenu.activities.ProfileBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.android.slidingmenu.activities.Moment;
import com.android.slidingmenu.activities.Photoedit;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.androidpushnotifications.PushTest;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.ScreenSize;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.ChatPair;
import com.welvelix.service.GetMatchedUserService;
import com.welvelix.utils.Constants;
import com.zalnevan.MomentsFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** MessageFragment in BaseActivity against the servers of stubs/: matches, friends' moments, camera. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChatPair pair = new ChatPair();
    /**
     * Kept so a test can pause and resume the screen.
     */
    private ActivityController<BaseActivity> screen;
    private BaseActivity base;
    private MessageFragment fragment;
    /**
     * Set by swipedOneOfTwoCards for the tests that then check Cy's match.
     */
    private String cy;

    /** Matches the pair; each has a picture, as every signed-in user has one. */
    private void match() throws Exception {
        pair.match();
        pictured(pair.me, pair.peer);
    }

    /** Gives each user a picture, as every signed-in user has one. */
    public static void pictured(String... fbids) throws Exception {
        for (String fbid : fbids) {
            // Signs each id in through the login URL with the default picture URL as profile
            // picture.
            post(Constant.login_url, "ent_user_fbid", fbid, "ent_profile_pic", Constant.defaultImageUrl);
        }
    }

    private View open() throws Exception {
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        base = screen.get();
        // Lets the screen's startup work run before the fragment is looked up and its view
        // returned.
        Host.idle();
        fragment = (MessageFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.getView();
    }

    private ListView list() {
        return (ListView) fragment.getView().findViewById(R.id.menu_right_ListView);
    }

    private boolean rows(int count) {
        // False while the list has no adapter, so it can be polled from the moment the screen
        // opens.
        return list().getAdapter() != null && list().getAdapter().getCount() == count;
    }

    private View row(String name) {
        // Scans rows from the top, building each through the adapter, and returns the first whose
        // name equals the given one exactly; it has no upper bound.
        for (int i = 0; ; i++) {
            View row = list().getAdapter().getView(i, null, list());
            if (text(row, R.id.userName).equals(name)) {
                return row;
            }
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int colour(View row) {
        return ((TextView) row.findViewById(R.id.lastmessage)).getCurrentTextColor();
    }

    private static int drawn(View row, int id) {
        // The resource id the shown drawable was created from, as recorded by its shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void store(String fbid, String text, String msgStatus) {
        ChatMessageList1 message = new ChatMessageList1();
        // The nanosecond clock keeps ids distinct, the chat key is "tinderclone_" plus the id, and
        // every stored message has the same fixed time.
        message.setId("m" + System.nanoTime());
        message.setFbid("tinderclone_" + fbid);
        message.setStrMessage(text);
        message.setMsg_status(msgStatus);
        message.setStrDateTime("2024-01-01 10:00:00");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addMsgData(message);
    }

    private JSONArray matches() throws Exception {
        return post(Constant.getliked_url, "ent_user_fbid", pair.me).getJSONArray("likes");
    }

    private JSONArray moments() throws Exception {
        // The peer's own moments, each with its likes array.
        return post(Constant.get_moments_url, "ent_user_fbid", pair.peer, "type", "mine").getJSONArray("moments");
    }

    private static void drag(View card, int fromX, int toX) {
        // A down at fromX, a move to toX only when it differs, and an up at toX, all at y 200;
        // equal positions therefore make a tap.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        if (fromX != toX) {
            card.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, toX, 200, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void matchListShowsLastMessageUnreadAndOnlineAndSearchOpensTheChatOfTheRowFound() throws Exception {
        match();
        pair.loginApp().loginPeer();
        // This class has no @After, so the pair is closed in finally.
        try {
            String cy = user("Cy"), dee = user("Dee");
            pictured(cy, dee);
            for (String other : new String[] {cy, dee}) {
                rate(pair.me, other, "1");
                rate(other, pair.me, "1");
            }
            post(Constant.blockUser_url, "ent_user_fbid", pair.me, "ent_user_block_fbid", cy, "ent_flag", "4");
            // Peer's last message is plain text with status "0"; Dee's is an uploads URL with
            // status "1"; Cy has none.
            store(pair.peer, "Hello", "0");
            store(dee, "http://" + Constants.SERVER + "/datingPro/uploads/x.png", "1");
            View view = open();
            // Three rows are expected: Peer, Cy and Dee.
            assertTrue(Host.await(() -> rows(3), 20000));
            int orange = app.getResources().getColor(R.color.orange), grey = app.getResources().getColor(R.color.grey);
            View peer = row("Peer"), cyRow = row("Cy"), deeRow = row("Dee");
            assertEquals("Hello", text(peer, R.id.lastmessage));
            // Peer's status "0" message is drawn orange and Peer shows online, while Dee's status
            // "1" URL shows as "Image" in grey.
            assertEquals(orange, colour(peer));
            assertEquals(R.drawable.status_online, drawn(peer, R.id.imgStatus));
            // With no message, Cy's line shows the match date, today, in "dd MMM" form, beside the
            // offline icon and the no-photo picture.
            assertEquals("Matched on " + new SimpleDateFormat("dd MMM").format(new Date()), text(cyRow, R.id.lastmessage));
            assertEquals(grey, colour(cyRow));
            assertEquals(R.drawable.status_offline, drawn(cyRow, R.id.imgStatus));
            assertEquals(R.drawable.no_photo, drawn(cyRow, R.id.userimage));
            assertEquals("Image", text(deeRow, R.id.lastmessage));
            assertEquals(grey, colour(deeRow));

            ((EditText) base.findViewById(R.id.search)).setText("dE");
            assertTrue(Host.await(() -> rows(1), 10000));
            assertEquals("Dee", text(list().getAdapter().getView(0, null, list()), R.id.userName));
            ((EditText) view.findViewById(R.id.etSerchFriend)).setText("pE");
            assertTrue(Host.await(() -> rows(1), 10000));
            list().performItemClick(row("Peer"), 0, 0);
            Intent chat = shadowOf(app).getNextStartedActivity();
            assertEquals(Chatactivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("Peer", chat.getStringExtra("name"));
            assertEquals(pair.peer, chat.getStringExtra("fbid"));
            assertEquals("3", chat.getStringExtra("flag"));
        } finally {
            pair.close();
        }
    }

    @Test
    public void friendsMomentsDragRightLikesAndDragLeftDislikesUntilTheStackIsEmpty() throws Exception {
        match();
        MomentsFragmentTest.postMoment(pair.peer);
        MomentsFragmentTest.postMoment(pair.peer);
        View view = open();
        View cards = view.findViewById(R.id.gridImage), stack = view.findViewById(R.id.swipeviewlayout);
        assertTrue(Host.await(() -> ((android.view.ViewGroup) cards).getChildCount() == 2, 20000));
        // Tapping the stack shows the cards and sets BaseActivity.onBackHideMoment, so the next
        // back press only hides them instead of finishing.
        stack.performClick();
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertTrue(BaseActivity.onBackHideMoment);
        base.onBackPressed();
        assertEquals(View.GONE, cards.getVisibility());
        assertFalse(BaseActivity.onBackHideMoment);
        assertFalse(base.isFinishing());
        // The stack's first child shows the moment time as two digits, a colon and two digits.
        assertTrue(text(((android.view.ViewGroup) stack).getChildAt(0), R.id.textViewMomentTime).matches("\\d\\d:\\d\\d"));
        stack.performClick();
        int width = (int) new ScreenSize(base).getScreenWidthPixel();
        CountDownLatch slow = new CountDownLatch(1); // an earlier request still on the network
        // AsyncTask.execute queues on the serial executor, so this task holds back work queued
        // there later until the latch opens; the cards must still change at once.
        AsyncTask.execute(() -> { try { slow.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        // A drag from the middle almost to the right edge, then a tap on the other card that must
        // not remove it, leaves one card.
        drag(((android.view.ViewGroup) cards).getChildAt(1), width / 2, width - 2);
        drag(((android.view.ViewGroup) cards).getChildAt(0), width / 2, width / 2); // a tap
        assertEquals(1, ((android.view.ViewGroup) cards).getChildCount());
        // Dragging the last card almost to the left edge empties the stack; the latch opens only
        // afterwards.
        drag(((android.view.ViewGroup) cards).getChildAt(0), width / 2, 2);
        slow.countDown();
        // One moment ends with one like and a push to the peer from me, named "Me", with payload
        // "Moment like"; the other moment gets no like.
        assertTrue(Host.await(() -> moments().getJSONObject(1).getJSONArray("likes").length() == 1, 10000));
        assertTrue(Host.await(() -> ChatPair.backendState().getJSONArray("pushes").toString()
                .matches(".*\"to\":\"" + pair.peer + "\",\"sfid\":\"" + pair.me + "\",\"sname\":\"Me\",[^}]*\"payload\":\"Moment like\",\"action\":\"2\".*"), 10000));
        Host.idle();
        // With no cards left, both views are hidden and the back flag is cleared.
        assertEquals(0, ((android.view.ViewGroup) cards).getChildCount());
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals(View.GONE, stack.getVisibility());
        assertFalse(BaseActivity.onBackHideMoment);
        assertEquals(0, moments().getJSONObject(0).getJSONArray("likes").length());
    }

    private JSONObject matchWith(String fbid) throws Exception {
        // Returns the first of my matches whose fbId equals the given id, fetching the list again
        // for each index, with no upper bound.
        for (int i = 0; ; i++) {
            if (matches().getJSONObject(i).getString("fbId").equals(fbid)) {
                return matches().getJSONObject(i);
            }
        }
    }

    /** Matches the peer and a new user cy, each with a moment, opens the list and swipes the peer's card away. */
    private ViewGroup swipedOneOfTwoCards() throws Exception {
        match();
        cy = user("Cy");
        pictured(cy);
        rate(pair.me, cy, "1");
        rate(cy, pair.me, "1");
        MomentsFragmentTest.postMoment(cy);
        MomentsFragmentTest.postMoment(pair.peer);
        ViewGroup view = (ViewGroup) open(), cards = (ViewGroup) view.findViewById(R.id.gridImage);
        assertTrue(Host.await(() -> cards.getChildCount() == 2 && rows(2), 20000));
        view.findViewById(R.id.swipeviewlayout).performClick();
        // Swipes card 1 from the middle almost to the left edge, then idles so the stack settles.
        drag(cards.getChildAt(1), (int) new ScreenSize(base).getScreenWidthPixel() / 2, 2);
        Host.idle();
        return view;
    }

    /** The panel of the card on top acts on that card's moment and poster, also after a card was swiped away. */
    @Test
    public void momentCardChatsReportsLikesAndMessagesBlocksAndUnmatchesTheFriendItShows() throws Exception {
        ViewGroup view = swipedOneOfTwoCards();
        View card = ((ViewGroup) view.findViewById(R.id.gridImage)).getChildAt(0);
        // With one card left, the chat button opens a chat with Peer.
        view.findViewById(R.id.LayChat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("Peer", chat.getStringExtra("name"));
        assertEquals("3", chat.getStringExtra("flag"));

        card.findViewById(R.id.imageViewMore).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.LayMoreOption).getVisibility());
        card.findViewById(R.id.LayReport).performClick();
        // Report starts a chooser whose wrapped intent is a mail addressed to the report address.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@report.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        card.findViewById(R.id.LayLikeAndMessage).performClick();
        assertTrue(Host.await(() -> moments().getJSONObject(0).getJSONArray("likes").length() == 1, 10000));
        // Polls for a started chat with the peer and flag "3", which the like-and-message action
        // leads to.
        assertTrue(Host.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && pair.peer.equals(next.getStringExtra("fbid")) && "3".equals(next.getStringExtra("flag"));
        }, 10000));
        card.findViewById(R.id.LayBlock).performClick();
        // Blocking changes only the peer's match flag, to 4, while Cy's stays 3.
        assertTrue(Host.await(() -> matchWith(pair.peer).getInt("flag") == 4, 10000));
        assertEquals(3, matchWith(cy).getInt("flag"));
        card.findViewById(R.id.LayUnmatch).performClick();
        // Unmatching leaves Cy as my only match on the backend and in the list.
        assertTrue(Host.await(() -> matches().length() == 1 && rows(1), 10000));
        assertEquals(cy, matches().getJSONObject(0).getString("fbId"));
    }

    /** The screen's own Like and message and Unmatch act on the card on top after a card was swiped away. */
    @Test
    public void theScreensPanelLikesAndUnmatchesTheFriendOfTheCardOnTop() throws Exception {
        ViewGroup view = swipedOneOfTwoCards();
        // The screen's own panel is the child second from the end of the fragment's view,
        // confirmed by its id.
        View panel = view.getChildAt(view.getChildCount() - 2);
        assertEquals(R.id.LayMoreOption, panel.getId());
        panel.findViewById(R.id.LayLikeAndMessage).performClick();
        // The like lands on the moment at index 0, and the unmatch leaves Cy as the only match.
        assertTrue(Host.await(() -> moments().getJSONObject(0).getJSONArray("likes").length() == 1, 10000));
        panel.findViewById(R.id.LayUnmatch).performClick();
        assertTrue(Host.await(() -> matches().length() == 1, 10000));
        assertEquals(cy, matches().getJSONObject(0).getString("fbId"));
    }

    /** A message that arrives while the list shows moves its match up. */
    @Test
    public void theMatchListReloadsWhenAMessageArrives() throws Exception {
        match();
        // Keeps more than a second between the peer's match and Cy's, and below between Cy's match
        // and the message, so each later event has a distinct time for the list's order to go by.
        Thread.sleep(1100);
        String cy = user("Cy");
        pictured(cy);
        rate(pair.me, cy, "1");
        rate(cy, pair.me, "1");
        open();
        assertTrue(Host.await(() -> rows(2), 20000));
        // Cy, matched last, comes first before any message.
        assertEquals("Cy", text(list().getAdapter().getView(0, null, list()), R.id.userName));
        Thread.sleep(1100);
        // Records the message on the backend, then delivers the recorded push to the app as a C2DM
        // receive broadcast in the app's category.
        post(Constant.PUSH_MESSAGE, "ent_user_fbid", pair.peer, "ent_user_recever_fbid", pair.me, "ent_message", "hi", "ent_msg_type", "1");
        app.sendBroadcast(PushTest.recordedPushTo(pair.me).setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.melletix"));
        // The reload must move Peer to the top.
        assertTrue(Host.await(() -> text(list().getAdapter().getView(0, null, list()), R.id.userName).equals("Peer"), 10000));
    }

    @Test
    public void cameraOptionsOpenPhotoeditTheMomentsButtonMomentAndKeepSwipingFindMatches() throws Exception {
        View view = open();
        // Waits for the dialog the screen shows when it opens, before pressing any buttons.
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null, 10000));
        assertFalse(BaseActivity.hideSearch);
        // With no moment card shown, the chat button starts nothing.
        view.findViewById(R.id.LayChat).performClick(); // no moment card shown
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // After a pause and resume, one GET_NEW_MATCHED_USER broadcast must start
        // GetMatchedUserService exactly once, as the null check after it confirms.
        screen.pause().resume();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("GET_NEW_MATCHED_USER").addCategory(Intent.CATEGORY_DEFAULT));
        // Runs the main looper so the broadcast is delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GetMatchedUserService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedService());
        view.findViewById(R.id.cameralayout).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.LayOption).getVisibility());
        view.findViewById(R.id.LayOptionCancel).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.LayOption).getVisibility());
        // Each pair is a button id and the value the "photoKey" preference must hold after
        // pressing it.
        int[][] options = {{R.id.LayTakePhoto, 1}, {R.id.LayChoosePhoto, 2}};
        for (int[] option : options) {
            view.findViewById(R.id.cameralayout).performClick();
            view.findViewById(option[0]).performClick();
            assertEquals(View.GONE, view.findViewById(R.id.LayOption).getVisibility());
            assertEquals(Photoedit.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals("" + option[1], app.getSharedPreferences("MyShredfile", 0).getString("photoKey", ""));
        }
        view.findViewById(R.id.button_right_menu).performClick();
        assertEquals(Moment.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.keep_swiping).performClick();
        // Keep swiping replaces the container's fragment with FindMatches once pending work has
        // run.
        Host.idle();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FindMatches);
    }
}
