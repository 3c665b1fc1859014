/*
 * Opens the matched-user profile screen against the test backend and checks what it shows, how it
 * rates, and how it cleans up. Each test signs in Mia, creates the other user on the backend, and
 * stores that user's fbid in the SessionManager before building the activity with the
 * isFromChatScreen extra. The tests drive the main looper by hand, so the 8-second idle prompt and
 * location updates happen only when a test idles it. After the screen is destroyed, the tests
 * require that the count of "Timer-" threads falls back and that no location listener stays
 * registered.
 */
package com.android.slidingmenu.activities;

import static com.android.slidingmenu.activities.ProfileBackend.post;
import static com.android.slidingmenu.activities.ProfileBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;
import com.welvelix.ChatPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MatChedUserProfileTest {
    /**
     * Runtime permissions and system services are granted or shadowed on this application, so
     * setting them before open() decides what the activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String me;
    private MatChedUserProfile profile;
    private ActivityController<MatChedUserProfile> controller;

    @Before
    public void signIn() throws Exception {
        // Static field, so it is reset here to keep one test's choice from hiding the prompt in
        // the next.
        MatChedUserProfile.doNotShowPopUpAgain = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        me = user("Mia");
        ProfileBackend.signedInAs(me);
    }

    /** Opens the profile of the given user, as FindMatches does, or from the chat screen. */
    private MatChedUserProfile open(String fbid, boolean fromChat) {
        // The activity is given only the chat flag in its intent; the user to show is the one
        // stored here.
        new SessionManager(app).setMatchedUserFacebookId(fbid);
        Intent intent = new Intent(app, MatChedUserProfile.class).putExtra(Constant.isFromChatScreen, fromChat);
        return profile = (controller = Robolectric.buildActivity(MatChedUserProfile.class, intent)).setup().get();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return profile.findViewById(id).getVisibility();
    }

    /**
     * A fresh Location lies at latitude 0, longitude 0, so the label shows the distance from that
     * point to the shown user.
     */
    private String distanceFromZeroZero(String provider) {
        shadowOf(locations()).simulateLocation(provider, new Location(provider));
        // The update is queued on the main looper and reaches the label only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return text(R.id.distancetextview);
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A touch, as the user's, then the prompt's 8 s of idling. */
    private void touchAndIdle() {
        // The event has action DOWN at (0, 0); the activity takes it as user activity for the idle
        // prompt.
        profile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    /**
     * Counts live threads whose name starts with "Timer-", which is how java.util.Timer names its
     * threads by default, so a drop shows the screen's timers were cancelled.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void showsTheProfileAndTheDistanceThenLikesFromTheIdlePrompt() throws Exception {
        // Pia is placed at latitude 0, longitude 1, so from (0, 0) she is one degree of longitude
        // away on the equator, about 111.3 km.
        String pia = user("Pia", "ent_age", "27", "ent_status", "Hi there", "ent_pers_desc", "Likes dogs",
                "ent_latitude", "0", "ent_longitude", "1", "ent_profile_pic", Constant.defaultImageUrl);
        // This uploads a second picture at index 1, so with the profile picture the gallery should
        // hold 2 entries.
        post(Constant.upload_user_pic, "ent_user_fbid", pia, "ent_index_id", "1", "ent_userimage", "cGljdHVyZQ==");
        ProfileBackend.rate(pia, me, "1");
        open(pia, false);
        Gallery gallery = (Gallery) profile.findViewById(R.id.imageExtendedGallery);
        // Profile data loads off the main thread, so the test polls for up to 10 s instead of
        // asserting at once.
        assertTrue(Host.await(() -> gallery.getAdapter().getCount() == 2, 10000));
        // The image_count row holds one child per picture, matching the gallery's 2.
        assertEquals(2, ((android.view.ViewGroup) profile.findViewById(R.id.image_count)).getChildCount());
        assertEquals("Pia,", text(R.id.usernametextivew));
        assertEquals("27", text(R.id.ueragetextviw));
        assertEquals("Hi there", text(R.id.txtMatchedUserStatus));
        assertEquals("Likes dogs", text(R.id.abouttextviewvalues));
        assertEquals(View.VISIBLE, visibility(R.id.Aboutuseragelayout));
        // The exact day and hour counts depend on when the user was created, so only the shape is
        // checked, with two spaces before the hour part.
        assertTrue(text(R.id.activetimetextview).matches("active \\d+-d  \\d+-Hour ago"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] label = new int[2], bar = new int[2];
        profile.findViewById(R.id.activetimetextview).getLocationOnScreen(label);
        profile.findViewById(R.id.likedislikelayout).getLocationOnScreen(bar);
        // The bottom of the active-time label must sit at or above the top of the like bar, so the
        // two do not overlap.
        assertTrue(label[1] + profile.findViewById(R.id.activetimetextview).getHeight() <= bar[1]);
        assertEquals("111.3 Km away", distanceFromZeroZero(LocationManager.GPS_PROVIDER));

        assertEquals(View.GONE, visibility(R.id.PupupLayout));
        // Taken before the prompt's timer runs, so the check after destroy compares against the
        // threads from before this test's screen started.
        long timers = timerThreads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, visibility(R.id.PupupLayout));
        // The touch hides the prompt, and the assertion below expects it to stay hidden through
        // the next 8 s of idling.
        touchAndIdle();
        assertEquals(View.GONE, visibility(R.id.PupupLayout));
        touchAndIdle();
        profile.findViewById(R.id.likeButtonPopup).performClick();
        assertEquals(View.GONE, visibility(R.id.PupupLayout));
        assertTrue(Host.await(profile::isFinishing, 10000));
        // The like made from the prompt must reach the backend, so Pia appears in Mia's liked
        // list.
        assertTrue(post(Constant.getliked_url, "ent_user_fbid", me).toString().contains(pia));
        controller.pause().stop().destroy();
        assertTrue(Host.await(() -> timerThreads() <= timers, 5000));
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void reportsThenDislikesAndShowsARefusedSecondRating() throws Exception {
        // With only coarse location granted, the distance is expected to come from the network
        // provider.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        String bo = user("Bo");
        open(bo, false);
        assertTrue(Host.await(() -> text(R.id.usernametextivew).equals("Bo,"), 10000));
        // Bo was created without coordinates, and the expected label is 0.0 km from (0, 0).
        assertEquals("0.0 Km away", distanceFromZeroZero(LocationManager.NETWORK_PROVIDER));
        long timers = timerThreads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        profile.findViewById(R.id.img_report_menu).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.popup_report));
        assertEquals("Report Bo", text(R.id.txt_report));
        profile.findViewById(R.id.txt_report).performClick();
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Report send successful!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        // The report is checked in the backend state as a record by Mia about Bo.
        assertTrue(ChatPair.backendState().toString().contains("\"by\":\"" + me + "\",\"user\":\"" + bo + "\""));
        profile.findViewById(R.id.dislikeButton).performClick();
        assertTrue(Host.await(profile::isFinishing, 10000));

        controller.pause().stop().destroy();
        assertTrue(Host.await(() -> timerThreads() <= timers, 5000));

        // A second screen for the same user: the backend refuses the second rating, so an alert
        // appears and the screen stays open.
        open(bo, false).findViewById(R.id.dislikeButton).performClick();
        assertTrue(Host.await(() -> "You have already rated this user".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        assertFalse(profile.isFinishing());
        // With Bo's account deleted, a new report fails and the screen shows the server error in
        // an alert.
        post(Constant.deleteUserAccount_url, "ent_user_fbid", bo);
        profile.findViewById(R.id.txt_report).performClick();
        assertTrue(Host.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Server Error"), 10000));
    }

    @Test
    public void offlineAToastFromTheChatScreenNoLikeBarNorPromptAndWithoutAUserAnAlertCloses() throws Exception {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline.
        shadowOf(net).setActiveNetworkInfo(null);
        open(user("Cy"), false);
        touchAndIdle();
        // Offline, the touch-and-idle path ends in a "No Internet" toast.
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        // The saved network is restored so the rest of this test runs online.
        shadowOf(net).setActiveNetworkInfo(online);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Opened from the chat screen, the like bar is expected to be hidden, and no prompt
        // appears even after 9 s of idling.
        open(user("Cy", "ent_pers_desc", "Hi"), true);
        assertTrue(Host.await(() -> text(R.id.activetimetextview).equals("active 0-d  0-Hour ago"), 10000));
        assertEquals(View.VISIBLE, visibility(R.id.Aboutuseragelayout));
        assertEquals(View.GONE, visibility(R.id.likedislikelayout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.GONE, visibility(R.id.PupupLayout));

        // An empty fbid stands for no user, so an alert with the retry message is expected.
        open("", false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.retriedmessage), shadowOf(alert).getMessage());
        // Pressing the positive button must both close the alert and finish the activity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        assertFalse(alert.isShowing());
    }
}
