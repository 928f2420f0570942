/*
 * Hosts a two-page ViewPager (a Home grid and a file list) under sliding tabs, next to a
 * navigation drawer. onCreate wires up the drawer fragment, builds a HomePagerAdapter that is both
 * the pager's adapter and its page-change listener, and binds the tabs to the pager. The adapter
 * keeps each instantiated PFragment so onPageSelected can tell the chosen page it is visible and
 * the others that they are not. The activity reuses that call with -1 in onPause and with the
 * current item when window focus returns. Back presses close the drawer first, then return to the
 * first page, then fall through to default handling.
 */
package com.sydarel.fileofolder.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sydarel.common.PAppCompatActivity;
import com.sydarel.common.widget.PFragment;
import com.sydarel.common.widget.SlidingTabLayout;
import com.sydarel.drawer.NavigationDrawerFragment;
import com.sydarel.file.PFile;
import com.sydarel.file.PFileActionListener;
import com.sydarel.fileofolder.R;

import java.util.ArrayList;

public class HomeActivity extends PAppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, PFileActionListener {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private HomePagerAdapter pagerAdapter;
    private NavigationDrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(getToolbar());
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer fragment must be found and set up here, because onBackPressed later calls
        // isDrawerOpen on it without a null check.
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        pagerAdapter = new HomePagerAdapter();
        tabLayout = (SlidingTabLayout) findViewById(R.id.id_tabs);
        tabLayout.setDistributeEvenly(true);
        // In landscape the tabs keep their natural widths. In portrait a one-shot layout listener
        // decides once the strip has been measured.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout.setDistributeEvenly(false);
        } else {
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Width is 0 before the first layout pass, so the listener does nothing until
                    // it sees a positive width.
                    int width = tabLayout.getWidth();
                    if(width > 0) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        // The cast assumes the tab strip sits directly inside an AppBarLayout.
                        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
                        // If evenly distributed tabs are wider than the screen, fall back to
                        // natural widths; otherwise fill the width evenly. For example, a 1200 px
                        // strip on a 1080 px screen picks WRAP_CONTENT.
                        if (width > screenWidth) {
                            tabLayout.setDistributeEvenly(false);
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tabLayout.setDistributeEvenly(true);
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        tabLayout.requestLayout();
                        // Unregistering stops the check from running again on later layouts,
                        // including the one that requestLayout causes.
                        tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.white));
        viewPager.setAdapter(pagerAdapter);
        // Because the adapter also listens for page changes, both swipes and tab taps reach its
        // onPageSelected.
        viewPager.addOnPageChangeListener(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No page has index -1, so every held fragment is told it is hidden.
        pagerAdapter.onPageSelected(-1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Regaining focus announces the current page as visible again, which undoes the
            // onPause call.
            pagerAdapter.onPageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        if(drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
            return;
        }
        // Back on any page but the first scrolls to page 0 instead of leaving the activity.
        if(viewPager!=null && viewPager.getCurrentItem()!=0) {
            viewPager.setCurrentItem(0, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean showNavigationUp() {
        return false;
    }

    @Override
    public void onActionItemClicked(ArrayList<PFile> list, int actionItemId) {

    }

    /**
     * Serves the two fixed pages and tracks the live fragment at each position so that visibility
     * changes can be pushed to it.
     */
    class HomePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Indexed by page position. A slot is null until its fragment is instantiated and again
         * after it is destroyed.
         */
        private PFragment[] fragments;

        public HomePagerAdapter() {
            super(getSupportFragmentManager());
            // Sized from getCount so every position has a slot.
            fragments = new PFragment[getCount()];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if(position==0) {
                return new HomeFragment();
            }
            return new FileListFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns a fragment the FragmentManager already holds when one exists, so
            // caching here also catches restored fragments that getItem never creates.
            PFragment fragment = (PFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is "Home"; every other position is "Files".
            return position==0 ? "Home" : "Files";
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((FloatingActionButton)findViewById(R.id.fab)).hide();
            // The shared FAB is hidden and the options menu rebuilt on every page change, so
            // neither carries over from the previous page.
            invalidateOptionsMenu();
            // Slots that are still null are skipped, so a page that is not yet instantiated gets
            // no call.
            for (int i=0; i<this.getCount(); i++) {
                if(i==position && fragments[i]!=null) {
                    fragments[i].onVisibilityChanged(true);
                } else if(fragments[i]!=null) {
                    fragments[i].onVisibilityChanged(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
