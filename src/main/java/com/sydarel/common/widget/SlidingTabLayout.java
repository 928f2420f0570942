/*
 * Builds one centred white TextView per adapter page inside a scrolling horizontal LinearLayout,
 * and keeps the tabs in step with a ViewPager both ways: a tab click sets the pager's current
 * item, and the pager's page-selected callback calls selectTab. selectTab fades the other tabs,
 * records the position in the strip and redraws it, and the strip's onDraw paints the coloured
 * line under that child. Layout mode and colours can be set before or after setViewPager.
 */
package com.sydarel.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one tab per page title, with a line under the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the visible width, which the weighted layout of distributeEvenly
        // needs to share out.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Spreads the tabs over the whole width when true.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        // Re-applies layout params to tabs already added, so the order against setViewPager does
        // not matter.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            setTabLayoutParams(tabStrip.getChildAt(i));
        }
    }

    /**
     * Colours of the line under the selected tab, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        tabStrip.removeAllViews();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // The pager must already have its adapter.
        PagerAdapter adapter = viewPager.getAdapter();
        // 16dp in pixels; at density 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(Color.WHITE);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only moves the pager; the highlight follows through onPageSelected.
                    viewPager.setCurrentItem(position);
                }
            });
            setTabLayoutParams(tab);
            tabStrip.addView(tab);
        }
        // Marks the page the pager already shows when the tabs are built.
        selectTab(viewPager.getCurrentItem());
    }

    private void setTabLayoutParams(View tab) {
        if (distributeEvenly) {
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            // The selected tab stays opaque and the rest fade to 60 percent alpha.
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        tabStrip.selectedPosition = position;
        tabStrip.invalidate();
        // getChildAt returns null for a position with no tab, such as any position while the
        // adapter is empty.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int thickness;
        private int[] indicatorColors = {Color.WHITE};
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns it on so the line is painted.
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected != null && indicatorColors.length > 0) {
                // Colours cycle by position: with two colours, tab 3 uses 3 % 2 = 1, the second.
                paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
                // A bar thickness pixels tall along the strip's bottom edge, spanning the selected
                // tab; 3dp is 6 pixels at density 2.0.
                canvas.drawRect(selected.getLeft(), getHeight() - thickness, selected.getRight(), getHeight(), paint);
            }
        }
    }
}
