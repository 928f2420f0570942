/*
 * Robolectric tests of the home screen. Both tests start the activity through AppStart.home(). One
 * drives the toolbar button, the drawer, the tabs and the back key. The other reads the category
 * grid in the home fragment and checks the intent a card click starts. Drawer checks only hold
 * after slide has run the animation frames.
 */
package com.sydarel.fileofolder.home;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydarel.fileofolder.AppStart;
import com.sydarel.fileofolder.AppTest;
import com.sydarel.fileofolder.CategoryActivity;
import com.sydarel.fileofolder.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void drawerTabsAndBack() {
        HomeActivity home = AppStart.home();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ViewPager pager = (ViewPager) home.findViewById(R.id.id_viewpager);
        // The tab strip's first child holds the tab views, with Home at index 0 and Files at 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.id_tabs)).getChildAt(0);
        assertEquals("Home", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Files", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Clicks every ImageButton in the toolbar, which is expected to open the drawer.
        for (int i = 0; i < home.getToolbar().getChildCount(); i++) {
            View child = home.getToolbar().getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, back should close it rather than leave the screen.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back steps from the Files tab to Home without finishing; only the second back, from
        // Home, finishes the activity.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Runs the frames of the drawer's slide, which Robolectric does not draw.
     */
    private static void slide(DrawerLayout drawer) {
        // Runs 100 frames of 16 ms, about 1.6 s of clock. Each step calls computeScroll so the
        // drawer moves toward its end state.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void categoryGridOpensCategory() {
        HomeActivity home = AppStart.home();
        // If no HomeFragment is found, grid stays null and the row lookups below fail.
        RecyclerView grid = null;
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                grid = (RecyclerView) fragment.getView();
            }
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            names.add(((TextView) AppStart.row(grid, i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("Images", "Videos", "Music", "Documents", "Downloads", "Trash",
                "Favorites", "Apps"), names);

        // Row 2 is Music, so the intent should carry type 2, matching the index, and the music
        // icon.
        AppStart.row(grid, 2).findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", -1));
        assertEquals(R.drawable.ic_library_music_black_48px, intent.getIntExtra("resourceId", 0));

        // Builds the started activity from that same intent, so its title comes from these extras.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("Music", category.getTitle().toString());
    }
}
