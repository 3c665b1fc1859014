package com.android.slidingmenu.fragments;

import static com.android.slidingmenu.activities.ProfileBackend.post;
import static com.android.slidingmenu.activities.ProfileBackend.rate;
import static com.android.slidingmenu.activities.ProfileBackend.signedInAs;
import static com.android.slidingmenu.activities.ProfileBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.slidingmenu.activities.MatChedUserProfile;
import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.melletix.melletix.utility.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FindMatches, the butt of the month and my public butts against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by show; text and tap read from it.
     */
    private Fragment fragment;

    private View show(Fragment shown) throws Exception {
        fragment = shown;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
        return shown.getView();
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** Dislikes (without sending) whoever is shown until the user named first shows. */
    private void skipTo(String first) {
        // Capped at 10000 taps. The name is matched as a prefix up to the comma that follows it on
        // the card, so "BoX" matches "BoX, …" but not "BoXY, …".
        for (int i = 0; i < 10000 && !text(R.id.findMatchName).startsWith(first + ","); i++) {
            tap(R.id.findMatchDislike);
        }
        assertTrue(text(R.id.findMatchName).startsWith(first + ","));
        // Drops the services the skipped dislikes started.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void findMatchesLikeMakesAMatchDislikeDoesNotAndATapOpensTheProfile() throws Exception {
        // Bo's and Cy's names carry my id, which makes them unique to this test when skipTo
        // searches by name.
        String me = user("Mia"), bo = user("Bo" + me);
        user("Cy" + me);
        signedInAs(me);
        // Bo has already rated me with "1", and my like of Bo is then expected to answer "It's a
        // match".
        rate(bo, me, "1");
        show(new FindMatches());
        assertTrue(Host.await(() -> text(R.id.findMatchName).length() > 0, 10000));
        skipTo("Bo" + me);
        // Tapping the picture opens the profile and stores Bo's id in the session as the user to
        // show.
        tap(R.id.findMatchImage);
        assertEquals(MatChedUserProfile.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bo, new SessionManager(app).getMatchedUserFacebookId());
        tap(R.id.findMatchLike);
        assertTrue(Host.await(() -> "It's a match".equals(ShadowToast.getTextOfLatestToast()), 10000));
        skipTo("Cy" + me);
        tap(R.id.findMatchDislike);
        assertTrue(Host.await(() -> "Disliked".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Only Bo ends up in my likes; the dislike of Cy adds nothing.
        JSONArray likes = post(Constant.getliked_url, "ent_user_fbid", me).getJSONArray("likes");
        assertEquals(1, likes.length());
        assertEquals(bo, likes.getJSONObject(0).getString("fbId"));
    }

    @Test
    public void findMatchesShowsNoOneWhenTheBackendRefuses() throws Exception {
        // A never-created id, made unique by the clock, so the backend refuses it and the fragment
        // shows its empty state.
        signedInAs("nobody" + System.nanoTime());
        View view = show(new FindMatches());
        assertTrue(Host.await(() -> view.findViewById(R.id.findMatchNoUsers).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, view.findViewById(R.id.findMatchCard).getVisibility());
    }

    @Test
    public void buttOfTheMonthShowsTheFeaturedUserAndOpensTheProfile() throws Exception {
        String star = user("Star", "ent_last_name", "Lee", "ent_profile_pic", Constant.defaultImageUrl);
        for (int i = 0; i < 3; i++) {
            rate(user("Fan"), star, "1");
        }
        show(new ButtOfMonthFragment());
        assertTrue(Host.await(() -> text(R.id.buttUserName).trim().length() > 0, 10000));
        // The featured user is read back from the backend instead of assumed to be Star, so the
        // check holds whoever the backend picks.
        JSONObject featured = post(Constant.ButtOfTheMonth).getJSONArray("info").getJSONObject(0);
        assertEquals(featured.getString("fname") + " " + featured.getString("lname"), text(R.id.buttUserName));
        tap(R.id.btnViewProfile);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(MatChedUserProfile.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra(Constant.isFromChatScreen, false));
        assertEquals(featured.getString("fid"), new SessionManager(app).getMatchedUserFacebookId());
    }

    @Test
    public void myPublicButtsShowsMyPicturesAndTheirCountsOrNoData() throws Exception {
        String me = user("Mia", "ent_profile_pic", Constant.defaultImageUrl);
        post(Constant.upload_user_pic, "ent_user_fbid", me, "ent_index_id", "1", "ent_userimage",
                android.util.Base64.encodeToString("picture".getBytes(), android.util.Base64.NO_WRAP));
        rate(user("Fan"), me, "1");
        rate(user("Foe"), me, "2");
        // One "1" rating and two "2" ratings are expected to show as 1 like and 2 dislikes in the
        // dialog below.
        rate(user("Foe"), me, "2");
        signedInAs(me);
        View view = show(new MyPublicButtsFragment());
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.buttListView);
        assertTrue(Host.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2, 10000));
        // A RecyclerView creates child views only when measured and laid out, so a 480 by 800 pass
        // is forced before child 1 is read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) dialog.findViewById(R.id.txtLikeCount)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.txtDislikeCount)).getText().toString());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, view.findViewById(R.id.txtNoData).getVisibility());

        // A user with no picture gets the no-data text.
        signedInAs(user("Nopic"));
        View empty = show(new MyPublicButtsFragment());
        assertTrue(Host.await(() -> empty.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE, 10000));
    }
}
