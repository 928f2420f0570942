package com.sydarel.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sydarel.common.prefs.PPrefs;
import com.sydarel.common.prefs.PPrefsSystem;
import com.sydarel.fileofolder.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment
		implements CompoundButton.OnCheckedChangeListener {

	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private View drawerView;

	private NavigationView navigationView;

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks callbacks;

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Returns a toolbar on which a drawer toggle will be placed.
		 * The drawer toggle will then behave as a hamburger menu button
		 */
		Toolbar getToolbar();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			callbacks = (NavigationDrawerCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		navigationView = (NavigationView) inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				return true;
			}
		});
		return navigationView;
	}

	@Override
	public void onDestroy() {
		// Cleanup to avoid memory leaks
		callbacks = null;
		super.onDestroy();
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param drawerView
	 *            The id of this fragment's view in its parent's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int drawerView, DrawerLayout drawerLayout) {
		this.drawerView = getActivity().findViewById(drawerView);
		this.drawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		Toolbar toolbar = callbacks.getToolbar();
		// Set up the action bar toggle with a Toolbar itself instead of a non-existent ActionBar
		drawerToggle = new ActionBarDrawerToggle(
				getActivity(), /* host Activity */
				this.drawerLayout, /* DrawerLayout object */
				toolbar, /* nav drawer icon to replace 'Up' caret */
				R.string.navigation_drawer_open,  /* "open drawer" description */
				R.string.navigation_drawer_close  /* "close drawer" description */
		) {
			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if( isAdded() )
					getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if( isAdded() )
					getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new Runnable() { @Override public void run() {
			drawerToggle.syncState();
		}});

		this.drawerView.post(new Runnable() { @Override public void run() {
			if( isAdded() ) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				float width = metrics.widthPixels / metrics.density;
				float w = Math.min(width - 56, 320) * metrics.density;
				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) NavigationDrawerFragment.this.drawerView.getLayoutParams();
				params.width = (int) w;
				NavigationDrawerFragment.this.drawerView.setLayoutParams(params);
			}
		}});
		
		this.drawerLayout.addDrawerListener(drawerToggle);
		initCheckableMenuItems();
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	public void closeDrawer() {
		drawerLayout.post(new Runnable() { @Override public void run() {
			drawerLayout.closeDrawers();
		}});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Call onOptionsItemSelected(item) if selected item belongs to this fragment
		if (drawerToggle.onOptionsItemSelected(item)) return true;
		return super .onOptionsItemSelected(item);
	}

	private void initCheckableMenuItems() {
		AppCompatCheckBox item = (AppCompatCheckBox) MenuItemCompat.getActionView(
				navigationView.getMenu().findItem(R.id.action_show_hidden_files)
		);
		item.setTag(R.id.action_show_hidden_files);
		item.setChecked(PPrefsSystem.get(getContext(), PPrefs.KEY_SHOW_HIDDEN_FILES, false));
		item.setOnCheckedChangeListener(this);

		initStorageRadioButtons();

		item = (AppCompatCheckBox) MenuItemCompat.getActionView(
				navigationView.getMenu().findItem(R.id.action_media_no_media)
		);
		item.setTag(R.id.action_media_no_media);
		item.setChecked(PPrefsSystem.get(getContext(), PPrefs.KEY_SHOW_NOMEDIA_FILES, false));
		item.setOnCheckedChangeListener(this);
	}

	private void initStorageRadioButtons() {
		AppCompatRadioButton radioButton = (AppCompatRadioButton) MenuItemCompat.getActionView(
				navigationView.getMenu().findItem(R.id.action_storage_root)
		);
		radioButton.setTag(R.id.action_storage_root);
		radioButton.setOnCheckedChangeListener(null);
		radioButton.setChecked(PPrefsSystem.get(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "All Storage").equals("Root"));
		radioButton.setOnCheckedChangeListener(this);

		radioButton = (AppCompatRadioButton) MenuItemCompat.getActionView(
				navigationView.getMenu().findItem(R.id.action_storage_internal)
		);
		radioButton.setTag(R.id.action_storage_internal);
		radioButton.setOnCheckedChangeListener(null);
		radioButton.setChecked(PPrefsSystem.get(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "All Storage").equals("Internal"));
		radioButton.setOnCheckedChangeListener(this);

		radioButton = (AppCompatRadioButton) MenuItemCompat.getActionView(
				navigationView.getMenu().findItem(R.id.action_storage_external)
		);
		radioButton.setTag(R.id.action_storage_external);
		radioButton.setOnCheckedChangeListener(null);
		radioButton.setChecked(PPrefsSystem.get(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "All Storage").equals("All Storage"));
		radioButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		int tag = (int) compoundButton.getTag();
		if( tag == R.id.action_show_hidden_files ) {
			PPrefsSystem.put(getContext(), PPrefs.KEY_SHOW_HIDDEN_FILES, isChecked);
		}
		else if( tag == R.id.action_storage_root ) {
			PPrefsSystem.put(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "Root");
			initStorageRadioButtons();
		}
		else if( tag == R.id.action_storage_internal ) {
			PPrefsSystem.put(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "Internal");
			initStorageRadioButtons();
		}
		else if( tag == R.id.action_storage_external ) {
			PPrefsSystem.put(getContext(), PPrefs.KEY_DEFAULT_FILES_DIR, "All Storage");
			initStorageRadioButtons();
		}
		else if( tag == R.id.action_media_no_media ) {
			PPrefsSystem.put(getContext(), PPrefs.KEY_SHOW_NOMEDIA_FILES, isChecked);
		}
	}
}
