/*
 * Every scroll change is first handled by the ScrollView itself and then passed to at most one
 * listener set through setScrollViewListener; with no listener set, the view scrolls as a plain
 * ScrollView.
 */
package com.midetec.appcore.widgets.observable_scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its ObservableScrollViewListener each scroll change.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ObservableScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener can be set late or cleared with null, so each change checks it, then passes
        // this view with the new and the old x and y offsets.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
