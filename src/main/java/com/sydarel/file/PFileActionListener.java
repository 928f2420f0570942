package com.sydarel.file;

import java.util.ArrayList;

/**
 * Callback to track file interactions
 *
 */
public interface PFileActionListener {

    /**
     * No action on a file
     */
    int ACTION_NONE = -1;

    /**
     * Select all files
     */
    int ACTION_SELECT_ALL = 0;

    /**
     * Copy action
     */
    int ACTION_COPY = 1;
    /**
     * Move cutting
     */
    int ACTION_CUT = 2;
    /**
     * Delete action
     */
    int ACTION_DELETE = 3;
    /**
     * Share action
     */
    int ACTION_SHARE = 4;
    /**
     * Library bookmarking file
     */
    int ACTION_BOOKMARK = 5;
    /**
     * File rename action
     */
    int ACTION_RENAME = 6;
    /**
     * File info action
     */
    int ACTION_INFO = 7;
    /**
     * Move pasting
     */
    int ACTION_PASTE = 8;

    /**
     * Callback method
     */
    void onActionItemClicked(ArrayList<PFile> files, int id);
}
