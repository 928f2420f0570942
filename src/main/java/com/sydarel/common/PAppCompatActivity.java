/*
 * Base activity for the app's screens: it finds the toolbar by id, shows long snackbars over the
 * content view, and ties the Up arrow to back navigation. setSupportActionBar and
 * onOptionsItemSelected both ask showNavigationUp, so a subclass that returns false both hides the
 * arrow and stops home clicks from going back.
 */
package com.sydarel.common;

import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydarel.fileofolder.R;

public class PAppCompatActivity extends AppCompatActivity {

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public void showSnackBarWithText(String text) {
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Whether the toolbar shows Up, which goes back.
     */
    protected boolean showNavigationUp() {
        return true;
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Null when no action bar results, and then the Up setting is skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showNavigationUp());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && showNavigationUp()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
