package com.android.slidingmenu.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tab bar view; Chatsinglefragment only keeps a field of this type.
 */
public class TabBarView extends View {

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
