/*
 * Builds one equal-width TextView tab per page of a ViewPager's adapter and keeps the bold,
 * selected tab in step with the pager both ways. A click on a tab sets the pager's current item,
 * and the shared listener calls select when the pager changes page. setupWithViewPager reads the
 * page count and titles once, so it must run after the adapter is set; calling it again rebuilds
 * the tabs.
 */
package com.elvolio.savevideofb.view.customview.xtablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, that follows and moves the pager.
 */
public class XTabLayout extends LinearLayout {

    // one listener, taken off the pager before it goes on again
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter gives zero tabs, and the listener is still attached.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 splits the row equally: with three pages each tab takes a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(viewPager.getCurrentItem());
        // Removing before adding keeps a single registration when setup runs twice on one pager,
        // so one page change calls select once.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds only while every child is a tab added by setupWithViewPager.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
