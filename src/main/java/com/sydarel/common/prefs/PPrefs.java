/*
 * Constants for the app's preference handling: string keys that name stored preferences, integer
 * codes stored under the view type and view subtype keys, and the action and extra names of the
 * local broadcast that PPrefsSystem sends after each write or removal. The class holds no state
 * and cannot be instantiated, so every member is a compile-time constant referenced statically.
 */
package com.sydarel.common.prefs;

/**
 * Every KEY_ constant uses the com.sydarel.prefs. prefix. SharedPreferences lookups match the
 * exact string, so renaming a key's value orphans any value already stored under the old name.
 */
public final class PPrefs {


	/* Common Preferences */
	public static final String KEY_IS_LOGGED_IN = "com.sydarel.prefs.IS_LOGGED_IN";

	public static final String KEY_EMAIL_LOGIN = "com.sydarel.prefs.EMAIL_LOGIN";
	public static final String KEY_EMAIL_PRE_LOGIN = "com.sydarel.prefs.EMAIL_PRE_LOGIN";

	public static final String KEY_FIRST_NAME = "com.sydarel.prefs.FIRST_NAME";
	public static final String KEY_LAST_NAME = "com.sydarel.prefs.LAST_NAME";

	public static final String KEY_EMAILS_AVAILED = "com.sydarel.prefs.EMAILS_AVAILED";

	// Whether contacts were uploaded or not.
	public static final String KEY_CONTACTS_UPLOADED = "com.sydarel.prefs.CONTACTS_UPLOADED";

	public static final String KEY_DEVICE_ID = "com.sydarel.prefs.DEVICE_ID";

	public static final String KEY_GCM_REG_ID = "com.sydarel.prefs.GCM_REG_ID";

	public static final String KEY_IS_GCM_UPDATED = "com.sydarel.prefs.IS_GCM_UPDATED";

	/**
	 * Layout codes 0 to 2, stored as an int under KEY_VIEW_TYPE. Their range is kept apart from
	 * the subtype codes below.
	 */
	public static final int VALUE_VIEW_TYPE_GRID = 0;
	public static final int VALUE_VIEW_TYPE_LIST_SQUARE = 1;
	public static final int VALUE_VIEW_TYPE_LIST_CIRCLE = 2;

	public static final String KEY_VIEW_TYPE = "com.sydarel.prefs.VIEW_TYPE";

	/**
	 * Size codes 10 to 12, stored under KEY_VIEW_SUBTYPE. Starting at 10 keeps them distinct from
	 * the view type codes 0 to 2, so a type code and a subtype code never compare equal.
	 */
	public static final int VALUE_VIEW_SUBTYPE_LARGE = 10;
	public static final int VALUE_VIEW_SUBTYPE_MEDIUM = 11;
	public static final int VALUE_VIEW_SUBTYPE_SMALL = 12;

	public static final String KEY_VIEW_SUBTYPE = "com.sydarel.prefs.VIEW_SUBTYPE";

	public static final String KEY_RATE_DIALOG_SHOWN_ON = "com.sydarel.prefs.RATE_DIALOG_SHOWN_ON";

	// Whether user's location was updated
	public static final String KEY_LOCATION_UPDATED = "com.sydarel.prefs.LOCATION_UPDATED";

	public static final String KEY_SHOW_ICON_FOLDER = "com.sydarel.prefs.SHOW_ICON_FOLDER";

	public static final String KEY_SHOW_HIDDEN_FILES = "com.sydarel.prefs.SHOW_HIDDEN_FILES";
	public static final String KEY_SHOW_NOMEDIA_FILES = "com.sydarel.prefs.SHOW_NOMEDIA_FILES";

	public static final String KEY_DEFAULT_FILES_DIR = "com.sydarel.prefs.DEFAULT_FILES_DIR";

	public static final String KEY_SHOW_THUMBNAILS = "com.sydarel.prefs.SHOW_THUMBNAILS";
	public static final String KEY_IS_TRASH_ON = "com.sydarel.prefs.IS_TRASH_ON";

	public static final String KEY_SORT_BY = "com.sydarel.prefs.SORT_BY";

	public static final String KEY_INIT_VERSION = "com.sydarel.prefs.INIT_VERSION";

	public static final String KEY_INSTALL_REFERRER = "com.sydarel.prefs.INSTALL_REFERRER";
	public static final String KEY_SAVED_INSTALL_REFERRER = "com.sydarel.prefs.SAVED_INSTALL_REFERRER";

	public static final String KEY_UNSYNCED_REQUESTS = "com.sydarel.prefs.UNSYNCED_REQUESTS";

	public static final String KEY_FEEDBACK_COUNT = "com.sydarel.prefs.FEEDBACK_COUNT";
	public static final String KEY_UPDATE_AVAILABLE = "com.sydarel.prefs.UPDATE_AVAILABLE";
	public static final String KEY_UPDATE_LAST_SHOW_TIME = "com.sydarel.prefs.UPDATE_LAST_SHOW_TIME";
	public static final String KEY_UPDATE_DATA = "com.sydarel.prefs.UPDATE_DATA";

	public static final String KEY_FAVORITE_FILES = "com.sydarel.prefs.FAVORITE_FILES";

	public static final String KEY_FILE_SEARCH_SUGGESTIONS = "com.sydarel.prefs.FILE_SEARCH_SUGGESTIONS";

	/*
	 * broadcast that is sent whenever any preference is updated. A String
	 * extra with key EXTRA_KEY tells which preference was updated
	 */
	public static final String ACTION_PREFERENCES_UPDATED = "com.sydarel.action.PREFERENCES_UPDATED";

	/* Key of the extra that tells which preference got updated */
	public static final String EXTRA_KEY = "com.sydarel.extra.KEY";

	/**
	 * The private constructor blocks instantiation, so the final class acts only as a holder of
	 * constants.
	 */
	private PPrefs() {

	}

}
