/*
 * Draws a horizontal, scrollable strip of text tabs for a ViewPager and keeps it in step with the
 * pager both ways. setViewPager stores the pager, listens for page selection and builds the tabs.
 * notifyDataSetChanged rebuilds them from the adapter's count and titles, and setCurrentItem
 * highlights the tab at an index and scrolls it to the middle. A tap on a tab moves the pager,
 * whose page listener then calls setCurrentItem.
 */
package com.app.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled from the adapter's getPageTitle. Tapping a
 * tab shows its page; the tab of the page shown is highlighted and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView {

    /**
     * The scroll view's only child. It holds one TextView per page in page order, so a child index
     * equals a page index.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Wraps its content in width, so the strip can be wider than the screen and scroll.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        // A page change, whether by swipe or by tab tap, comes back here to move the highlight.
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // Reads viewPager without a check, so setViewPager must have been called first. A null
        // adapter gives zero tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Converts 12dp to pixels, for example 24px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Re-applies the highlight to the freshly built tabs.
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        // An index with no matching tab leaves every tab unselected.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : Color.parseColor("#BBDEFB"));
            if (selected) {
                final View child = tab;
                // Posted so that the tab has been laid out and its left edge and width are known
                // when the scroll runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Centers the tab. With the tab at left 300, 100 wide, in a 400-wide
                        // strip, the scroll target is 300 - (400 - 100) / 2 = 150.
                        smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }
}
