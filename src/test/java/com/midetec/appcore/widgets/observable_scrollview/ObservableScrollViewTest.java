/*
 * Checks that ObservableScrollView calls its listener once per scroll change, passing itself and
 * the new and old offsets.
 */
package com.midetec.appcore.widgets.observable_scrollview;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObservableScrollViewTest {
    @Test
    public void tellsItsListenerEachScrollChange() {
        ObservableScrollView view = new ObservableScrollView(RuntimeEnvironment.getApplication());
        View content = new View(view.getContext());
        content.setMinimumHeight(1000);
        view.addView(content);
        // Measured and laid out at 100 by 100 over 1000 pixels of content, the view can scroll to
        // 900. Scrolls to 50 and 80 are therefore not clamped to 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        List<String> seen = new ArrayList<>();
        view.setScrollViewListener((v, x, y, oldx, oldy) -> seen.add((v == view) + " " + y + " from " + oldy));
        view.scrollTo(0, 50);
        view.scrollTo(0, 80);
        // The old y in each report is the new y of the one before.
        assertEquals(asList("true 50 from 0", "true 80 from 50"), seen);
    }
}
