package com.android.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.slidingmenu.activities.PreferenceActivity;
import com.android.slidingmenu.activities.ProfileBackend;
import com.android.slidingmenu.fragments.ButtOfMonthFragment;
import com.android.slidingmenu.fragments.FindMatches;
import com.android.slidingmenu.fragments.MessageFragment;
import com.android.slidingmenu.fragments.MyPublicButtsFragment;
import com.android.slidingmenu.fragments.SettingMenuFragement;
import com.melletix.Host;
import com.melletix.R;
import com.zalnevan.MomentsFragment;
import com.zalnevan.MomentsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();

    private Fragment open(int section) {
        ((ListView) base.findViewById(R.id.side_menu)).performItemClick(null, section, section);
        shadowOf(Looper.getMainLooper()).idle();
        return base.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void sideMenuOpensEachSectionAndTheSearchShowsOnTheMatchListAlone() {
        Class<?>[] sections = {MessageFragment.class, FindMatches.class, MomentsFragment.class,
                ButtOfMonthFragment.class, MyPublicButtsFragment.class, SettingMenuFragement.class};
        for (int i = sections.length - 1; i >= 0; i--) {
            assertEquals(sections[i], open(i).getClass());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, base.findViewById(R.id.search).getVisibility());
        }
        open(6);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backClosesWhatTheShownSectionHasOpenThenLeaves() throws Exception {
        MomentsFragmentTest.postMoment(ProfileBackend.signedInAs(ProfileBackend.user("Mia")));
        MomentsFragment moments = (MomentsFragment) open(2);
        GridView grid = (GridView) moments.getView().findViewById(R.id.gridview);
        assertTrue(Host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 10000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(BaseActivity.onBackHideMomentDetail);
        assertEquals(View.VISIBLE, moments.getView().findViewById(R.id.gridImage).getVisibility());
        base.onBackPressed();
        assertFalse(base.isFinishing());
        assertFalse(BaseActivity.onBackHideMomentDetail);
        assertEquals(View.GONE, moments.getView().findViewById(R.id.gridImage).getVisibility());
        base.onBackPressed();
        assertTrue(base.isFinishing());
    }
}
