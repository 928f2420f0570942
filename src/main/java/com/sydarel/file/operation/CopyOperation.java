/*
 * Copies the selected files and folders into one destination folder, walking each folder tree and
 * reporting progress in steps that match the count computed by the base class. Each top-level item
 * is copied under its own name inside the destination. An exception on one item marks the
 * operation failed, and the loop moves on to the next. The destination is parceled after the base
 * fields and read back in the same order.
 */
package com.sydarel.file.operation;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydarel.common.PUtility;
import com.sydarel.file.PFile;
import com.sydarel.fileofolder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class CopyOperation extends FileOperation {
  public static final Parcelable.Creator<FileOperation> CREATOR = new FileOperationCreator(CopyOperation.class.getName());

  private PFile destination;

  public CopyOperation(ArrayList<PFile> filesToBeOperatedUpon, PFile destination) {
    super(filesToBeOperatedUpon);
    this.destination = destination;
  }

  public CopyOperation(Parcel in) {
    super(in);
    // Must be read after super(in) because writeToParcel appends it after the base fields.
    destination = in.readParcelable(PFile.class.getClassLoader());
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(destination, flags);
  }

  @Override public void performOperation() {
    progress = 0;
    lastProgressUpdatedOn = System.currentTimeMillis();
    for (PFile file : filesToBeOperatedUpon) {
      PFile destinationFile = new PFile(destination, file.getName());
      try {
        copyRecursive(file, destinationFile);
        if (status != STATUS_CANCELLED && status != STATUS_FAILED) status = STATUS_COMPLETED;
      } catch (Throwable ex) {
        PUtility.printStackTrace("CopyOperation", ex);
        status = STATUS_FAILED;
      }
    }
  }

  private void copyRecursive(PFile source, PFile destination) throws IOException {
    try {
      if (status != STATUS_CANCELLED) source.copyToPath(destination.getAbsolutePath(), false);
    } finally {
      // Counted in finally so progress advances even when cancellation skips the copy or the copy
      // throws; the min keeps it at or below count.
      progress++;
      progress = Math.min(count, progress);

      // Notifies at most once per 500 ms, so a fast copy of many small files does not flood the
      // listener.
      if ((System.currentTimeMillis() - lastProgressUpdatedOn) > 500) {
        lastProgressUpdatedOn = System.currentTimeMillis();
        onProgressUpdate();
      }
    }

    // The entry itself is copied first, then each child is copied beneath the new path, one step
    // of progress per entry.
    if (source.isDirectory() && source.listFiles() != null) {
      for (PFile file : source.listFiles()) {
        PFile destinationFile = new PFile(destination.getAbsolutePath(), file.getName());
        if (status != STATUS_CANCELLED) copyRecursive(file, destinationFile);
      }
    }
  }

  @Override public String getNotificationCancelledTitle() {
    return buildTitle(count == 1 ? R.string.file_operation_copy_cancelled_single : R.string.file_operation_copy_cancelled_multiple);
  }

  @Override public String getNotificationFailedTitle() {
    return buildTitle(count == 1 ? R.string.file_operation_copy_failed_single : R.string.file_operation_copy_failed_multiple);
  }

  @Override public String getNotificationProgressTitle() {
    return buildTitle(count == 1 ? R.string.file_operation_copying_single : R.string.file_operation_copying_multiple);
  }

  private String buildTitle(int resId) {
    String title = PUtility.getString(resId);
    // The format receives the item count and the destination folder name.
    return String.format(Locale.US, title, count, destination.getName());
  }
}
