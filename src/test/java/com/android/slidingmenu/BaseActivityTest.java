/*
 * Robolectric tests of BaseActivity's side menu and back button. open finds a section's position
 * by its label in R.array.side_menu, clicks that row of the side menu list, runs the main looper
 * and returns the fragment shown in the container. drawFrames moves time forward while drawing, so
 * the drawer's slide can finish. The first test opens and closes the drawer with the bar button
 * and back, then checks that Moments hides the search view and Matches shows it. The second test
 * checks that back first closes an open moment and only then finishes the activity.
 */
package com.android.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.slidingmenu.activities.ProfileBackend;
import com.android.slidingmenu.fragments.MessageFragment;
import com.melletix.Host;
import com.melletix.R;
import com.zalnevan.MomentsFragment;
import com.zalnevan.MomentsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own fully set-up
     * activity.
     */
    private final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();

    private Fragment open(String entry) {
        // The position follows the label, so reordering the menu does not break the tests; a label
        // missing from the array gives -1.
        int section = Arrays.asList(base.getResources().getStringArray(R.array.side_menu)).indexOf(entry);
        ((ListView) base.findViewById(R.id.side_menu)).performItemClick(null, section, section);
        // Runs the work the click posted to the main looper, so findFragmentById sees the section
        // it switched to.
        shadowOf(Looper.getMainLooper()).idle();
        return base.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the screen draw for a second, frame by frame, as Android does; the side menu slides in its draws. */
    private void drawFrames() {
        // An offscreen 320 by 480 target; 60 frames of 16 ms come to 960 ms, about one second at
        // 60 frames a second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            base.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void barButtonOpensTheSideMenuBackClosesItAndAnEntryShowsItsSection() throws Exception {
        DrawerLayout drawer = (DrawerLayout) base.findViewById(R.id.drawer_layout);
        // The home button in the action bar is what opens the drawer.
        shadowOf(base).clickMenuItem(android.R.id.home);
        drawFrames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        base.onBackPressed();
        drawFrames();
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // With the drawer open, back only closed it and left the activity running.
        assertFalse(base.isFinishing());
        assertTrue(open("Moments") instanceof MomentsFragment);
        assertEquals(View.GONE, base.findViewById(R.id.search).getVisibility());
        assertTrue(open("Matches") instanceof MessageFragment);
        assertEquals(View.VISIBLE, base.findViewById(R.id.search).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backClosesWhatTheShownSectionHasOpenThenLeaves() throws Exception {
        // Posts one moment as the signed-in user Mia, so the Moments grid has exactly one item to
        // tap.
        MomentsFragmentTest.postMoment(ProfileBackend.signedInAs(ProfileBackend.user("Mia")));
        MomentsFragment moments = (MomentsFragment) open("Moments");
        GridView grid = (GridView) moments.getView().findViewById(R.id.gridview);
        // The grid loads from the backend, so this waits up to 10000 ms for its adapter to hold
        // that one moment.
        assertTrue(Host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 10000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The static flag records that a moment's detail is shown, which the next back press
        // closes first.
        assertTrue(BaseActivity.onBackHideMomentDetail);
        assertEquals(View.VISIBLE, moments.getView().findViewById(R.id.gridImage).getVisibility());
        base.onBackPressed();
        assertFalse(base.isFinishing());
        assertFalse(BaseActivity.onBackHideMomentDetail);
        assertEquals(View.GONE, moments.getView().findViewById(R.id.gridImage).getVisibility());
        // Nothing is left open now, so this back press finishes the activity.
        base.onBackPressed();
        assertTrue(base.isFinishing());
    }
}
