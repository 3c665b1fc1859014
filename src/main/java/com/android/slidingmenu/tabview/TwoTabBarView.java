package com.android.slidingmenu.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a two-page ViewPager: one tab per page, showing the icon the pager adapter gives
 * through IconTabProvider above the page title, and a coloured strip under the current tab that
 * follows the pager's scrolling. A tap on a tab turns the pager to that page. The host forwards
 * the pager's page-change calls to the three on... methods.
 */
public class TwoTabBarView extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final Paint stripPaint = new Paint();
    private int stripHeight;
    private ViewPager pager;
    private int position;
    private float positionOffset;

    public TwoTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setStripHeight(int height) {
        stripHeight = height;
        invalidate();
    }

    public void setStripColor(int color) {
        stripPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof IconTabProvider) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconTabProvider) adapter).getPageIconResId(i), 0, 0);
            }
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        onPageSelected(viewPager.getCurrentItem());
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        this.position = position;
        positionOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float width = getWidth() / (float) getChildCount();
        float left = (position + positionOffset) * width;
        canvas.drawRect(left, getHeight() - stripHeight, left + width, getHeight(), stripPaint);
    }
}
