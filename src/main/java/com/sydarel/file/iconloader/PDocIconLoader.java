/*
 * Shows, for a document row, the icon of the app that would open the file. In the background it
 * derives a MIME type from the file extension, resolves a view intent for that type and takes the
 * matching app's icon as a bitmap. The result is applied to the row only if the holder is still
 * reachable and the task was not cancelled. Any failure leaves the bitmap null, and the thumbnail
 * is cleared.
 */
package com.sydarel.file.iconloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.sydarel.file.PFile;
import com.sydarel.fileofolder.home.FileListFragment;

import java.lang.ref.WeakReference;

public class PDocIconLoader extends PIconLoader {
  private WeakReference<FileListFragment.FileHolder> holderRef;

  private PFile file;
  private Bitmap bitmap;

  public PDocIconLoader(Activity activity, FileListFragment.FileHolder holder, PFile file) {
    super(activity, holder, file);
    holderRef = new WeakReference<>(holder);
    this.file = file;
    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override protected Bitmap doInBackground(Void... params) {
    try {
      if (!isCancelled()) {
        PackageManager packageManager = getActivity().getPackageManager();

        String filename = file.getName();
        // Takes the text after the last dot, so "report.pdf" gives "pdf"; a name with no dot
        // yields the whole name.
        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime);

        // Use the icon of the app that would open this document
        ResolveInfo readerInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A match in the platform's own android package is not a reader app, so the icon of a
        // fixed reader package is tried instead.
        if (!readerInfo.activityInfo.packageName.equals("android")) {
          Drawable icon = packageManager.getApplicationIcon(readerInfo.activityInfo.applicationInfo);
          bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
          // If that package is not installed the lookup throws, and the catch below turns this
          // into a null bitmap.
          Drawable icon = packageManager.getApplicationIcon("com.android.reader");
          if (icon != null) bitmap = ((BitmapDrawable) icon).getBitmap();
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
        holder.thumbnail.setImageBitmap(null);
      }
    }
  }
}
