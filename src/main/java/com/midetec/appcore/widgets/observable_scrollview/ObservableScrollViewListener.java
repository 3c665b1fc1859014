package com.midetec.appcore.widgets.observable_scrollview;

public interface ObservableScrollViewListener {
    /**
     * Gets called when the scroll position of the scrollview changes.
     */
    void onScrollChanged(ObservableScrollView scrollObservable, int x, int y, int oldx, int oldy);
}
