/*
 * Base for the thumbnail-loading tasks, holding the activity only through a weak reference so a
 * running load does not keep it alive; getActivity returns null once it is gone.
 */
package com.sydarel.file.iconloader;

import android.app.Activity;
import android.os.AsyncTask;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.home.FileListFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class PIconLoader extends AsyncTask<Void, Void, Object> {
  protected static final Executor PARALLEL_EXECUTOR = Executors.newFixedThreadPool(20);
  /**
   * Thumbnail edge in density-independent units; PImageIconLoader multiplies it by the screen
   * density.
   */
  protected final int ICON_SIZE = 46;

  private WeakReference<Activity> activityRef;

  public PIconLoader(Activity activity, FileListFragment.FileHolder holder, PFile file) {
    activityRef = new WeakReference<>(activity);
  }

  protected Activity getActivity() {
    return activityRef != null ? activityRef.get() : null;
  }
}
