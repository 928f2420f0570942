/*
 * Decodes an image file on a background thread into a thumbnail sized for the list row and shows
 * it in the holder. The thumbnail is cleared when decoding yields nothing or fails.
 */
package com.sydarel.file.iconloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.sydarel.common.PUtility;
import com.sydarel.file.PFile;
import com.sydarel.fileofolder.home.FileListFragment;

import java.lang.ref.WeakReference;

public class PImageIconLoader extends PIconLoader {
  private WeakReference<FileListFragment.FileHolder> holderRef;

  private PFile file;
  private Bitmap bitmap;

  public PImageIconLoader(Activity activity, FileListFragment.FileHolder holder, PFile file) {
    super(activity, holder, file);
    holderRef = new WeakReference<>(holder);
    this.file = file;
    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override protected Bitmap doInBackground(Void... params) {
    Activity activity = getActivity();
    // Without the activity the display density is unknown, so the load gives up with no bitmap.
    if (activity == null) return null;
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Converts the icon size to pixels: at density 2.0, 46 becomes 92, used for both width and
    // height.
    int size = (int) (ICON_SIZE * metrics.density);

    try {
      if (!isCancelled()) bitmap = PUtility.getBitmap(file.getAbsolutePath(), null, size, size);
    } catch (Throwable ex) {
    }
    return bitmap;
  }

  @Override public void onPostExecute(Object result) {
    // Skips the update once the row holder has been collected or the task was cancelled.
    if (holderRef != null && holderRef.get() != null && !isCancelled()) {
      FileListFragment.FileHolder holder = holderRef.get();
      if (bitmap != null) {
        holder.thumbnail.setColorFilter(0x0);
        holder.thumbnail.setImageBitmap(bitmap);
      } else {
        holder.thumbnail.setImageBitmap(null);
      }
    }
  }
}
