/*
 * Builds a micro-size video frame thumbnail for a list row in the background and shows it. The
 * thumbnail is cleared when no frame is produced.
 */
package com.sydarel.file.iconloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.home.FileListFragment;

import java.lang.ref.WeakReference;

public class PVideoIconLoader extends PIconLoader {
  private WeakReference<FileListFragment.FileHolder> holderRef;

  private PFile file;
  private Bitmap bitmap;

  public PVideoIconLoader(Activity activity, FileListFragment.FileHolder holder, PFile file) {
    super(activity, holder, file);
    holderRef = new WeakReference<>(holder);
    this.file = file;
    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override protected Bitmap doInBackground(Void... params) {
    try {
      if (!isCancelled()) {
        bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        // Retry a limited number of times until a thumbnail is produced
        for (int i = 0; i <= 20; i++) {
          if (isCancelled()) break;
          if (bitmap != null) break;
          bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        }
      }
    } catch (Throwable ex) {
    }
    return bitmap;
  }

  @Override public void onPostExecute(Object result) {
    if (holderRef != null && holderRef.get() != null && !isCancelled()) {
      FileListFragment.FileHolder holder = holderRef.get();
      if (bitmap != null) {
        // A zero filter color leaves the frame untinted.
        holder.thumbnail.setColorFilter(0x0);
        holder.thumbnail.setImageBitmap(bitmap);
      } else {
        holder.thumbnail.setImageBitmap(null);
      }
    }
  }
}
