/*
 * Checks the Moment screen: the grid of the signed-in user's moments, the activity list tab, and
 * posting a new moment through Photoedit. Moments are created on the backend with the
 * MomentsFragmentTest helpers, and each check polls for up to 10 s because the lists load off the
 * main thread. The camera test pauses the screen while Photoedit runs and then resumes it,
 * expecting the grid to reload with the new moment.
 */
package com.android.slidingmenu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melletix.Host;
import com.melletix.R;
import com.melletix.melletix.utility.Constant;
import com.zalnevan.MomentsFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets views and drawables render with real bitmaps rather than stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String me;

    @Before
    public void signIn() throws Exception {
        me = ProfileBackend.signedInAs(ProfileBackend.user("Mia"));
    }

    /**
     * The adapter is null until the first load completes, so a null counts as not shown yet, even
     * for a count of 0.
     */
    private static boolean gridShows(Moment moment, int moments) {
        GridView grid = (GridView) moment.findViewById(R.id.gridview);
        return grid.getAdapter() != null && grid.getAdapter().getCount() == moments;
    }

    @Test
    public void gridShowsMyMomentsUnderTheMomentTab() throws Exception {
        MomentsFragmentTest.postMoment(me);
        Moment moment = Robolectric.buildActivity(Moment.class).setup().get();
        assertTrue(Host.await(() -> gridShows(moment, 1), 10000));
        GridView grid = (GridView) moment.findViewById(R.id.gridview);
        // The grid cell's time label must equal characters 11 to 15 of the moment's expiry
        // timestamp from the backend.
        assertEquals(MomentsFragmentTest.expireAt(me).substring(11, 16),
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.time)).getText().toString());
        int grey = app.getResources().getColor(R.color.grey);
        // The unselected tab has the grey background, so at start the Activity tab is grey, and
        // after clicking it the Moment tab turns grey.
        assertEquals(grey, ((ColorDrawable) moment.findViewById(R.id.txtActivity).getBackground()).getColor());
        moment.findViewById(R.id.txtActivity).performClick();
        assertEquals(grey, ((ColorDrawable) moment.findViewById(R.id.txtMoment).getBackground()).getColor());
    }

    /** A moment opened from the activity list, with no grid item opened first, takes a like. */
    @Test
    public void momentOpenedFromTheActivityListIsLiked() throws Exception {
        String id = MomentsFragmentTest.postMoment(me);
        // Leo likes the moment first, so a like from Mia brings the moment's like count to 2.
        ProfileBackend.post(Constant.like_moment_url, "ent_user_fbid", ProfileBackend.user("Leo"), "moment_id", id, "like_flag", "1");
        Moment moment = Robolectric.buildActivity(Moment.class).setup().get();
        moment.findViewById(R.id.txtActivity).performClick();
        ListView list = (ListView) moment.findViewById(R.id.lstActivities);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        // The item is opened straight from the list, with no grid item opened before, and the like
        // must still go to this moment.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        moment.findViewById(R.id.layLike).performClick();
        assertTrue(Host.await(() -> ProfileBackend.post(Constant.get_moments_url, "ent_user_fbid", me, "type", "mine")
                .getJSONArray("moments").getJSONObject(0).getJSONArray("likes").length() == 2, 10000));
    }

    @Test
    public void momentFromTheCameraShowsInTheGrid() throws Exception {
        ActivityController<Moment> controller = Robolectric.buildActivity(Moment.class).setup();
        Moment moment = controller.get();
        assertTrue(Host.await(() -> gridShows(moment, 0), 10000));
        moment.findViewById(R.id.cameralayout).performClick();
        moment.findViewById(R.id.LayTakePhoto).performClick();
        Photoedit photoedit = MomentsFragmentTest.photoedit(shadowOf(app).getNextStartedActivity());
        // The Moment screen is paused and stopped while Photoedit is in front, as it would be on a
        // device.
        controller.pause().stop();
        MomentsFragmentTest.answer(photoedit, true);
        photoedit.findViewById(R.id.btnPost).performClick();
        assertTrue(Host.await(photoedit::isFinishing, 10000));
        assertEquals("Moment created", ShadowToast.getTextOfLatestToast());
        // Restarting and resuming the screen is what makes the grid reload and show the new
        // moment.
        controller.restart().resume();
        assertTrue(Host.await(() -> gridShows(moment, 1), 10000));
    }

    @Test
    public void photoeditClosesWithoutUploadWhenNoPictureIsTaken() throws Exception {
        // Sets photoKey to "1" in the MyShredfile preferences before Photoedit starts.
        app.getSharedPreferences("MyShredfile", 0).edit().putString("photoKey", "1").commit();
        Photoedit photoedit = MomentsFragmentTest.photoedit(new Intent(app, Photoedit.class));
        Intent camera = shadowOf(photoedit).getNextStartedActivityForResult().intent;
        // A cancelled camera result must finish Photoedit at once without starting any upload
        // service.
        shadowOf(photoedit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(photoedit.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
