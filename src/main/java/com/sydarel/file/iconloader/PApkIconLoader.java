/*
 * Loads an app's icon out of an APK file on a background thread and shows it in a list row's
 * thumbnail. The task starts itself when constructed and reads the archive in doInBackground.
 * onPostExecute applies the result only if the row holder is still reachable and the task was not
 * cancelled.
 */
package com.sydarel.file.iconloader;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.R;
import com.sydarel.fileofolder.home.FileListFragment;

import java.lang.ref.WeakReference;

public class PApkIconLoader extends PIconLoader {
  private WeakReference<FileListFragment.FileHolder> holderRef;

  private PFile file;
  private Bitmap bitmap;

  public PApkIconLoader(Activity activity, FileListFragment.FileHolder holder, PFile file) {
    super(activity, holder, file);
    holderRef = new WeakReference<>(holder);
    this.file = file;
    // Starting here means constructing the loader is enough; executing it again would make
    // AsyncTask throw.
    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override protected Bitmap doInBackground(Void... params) {
    try {
      if (!isCancelled()) {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info != null) {
          // Pointing the application info at the archive path lets loadIcon read the icon from the
          // APK itself.
          info.applicationInfo.sourceDir = file.getAbsolutePath();
          info.applicationInfo.publicSourceDir = file.getAbsolutePath();
          bitmap = ((BitmapDrawable) info.applicationInfo.loadIcon(getActivity().getPackageManager())).getBitmap();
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
        holder.thumbnail.setColorFilter(0x0);
        holder.thumbnail.setImageBitmap(bitmap);
      } else {
        // When there is no icon, including after any error caught above, the row gets an orange
        // circle background and an empty thumbnail.
        holder.itemView.findViewById(R.id.icon_container).setBackgroundResource(R.drawable.circle_orange_200);
        holder.thumbnail.setImageBitmap(null);
      }
    }
  }
}
