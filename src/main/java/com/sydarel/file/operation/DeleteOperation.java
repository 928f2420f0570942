/*
 * Deletes the selected files and folders depth-first, so each folder is emptied before it is
 * removed. It reports one step of progress per entry against the base class count. A failed
 * deletion throws, which ends that top-level item and marks the operation failed, while later
 * items are still attempted.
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

public class DeleteOperation extends FileOperation {
  public static final Parcelable.Creator<FileOperation> CREATOR = new FileOperationCreator(DeleteOperation.class.getName());

  public DeleteOperation(ArrayList<PFile> filesToBeOperatedUpon) {
    super(filesToBeOperatedUpon);
  }

  public DeleteOperation(Parcel in) {
    super(in);
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  @Override public void performOperation() {
    progress = 0;
    lastProgressUpdatedOn = System.currentTimeMillis();
    for (PFile file : filesToBeOperatedUpon) {
      try {
        deleteRecursive(file);
        if (status != STATUS_CANCELLED && status != STATUS_FAILED) status = STATUS_COMPLETED;
      } catch (Throwable ex) {
        PUtility.printStackTrace("CopyOperation", ex);
        status = STATUS_FAILED;
      }
    }
  }

  private void deleteRecursive(PFile file) throws IOException {
    // Children go first because deleteNonRecursive removes only the entry itself.
    if (file.isDirectory() && file.listFiles() != null) {
      for (PFile child : file.listFiles()) {
        if (status != STATUS_CANCELLED) deleteRecursive(child);
      }
    }

    // After cancellation the entry is left in place but still counted toward progress.
    if (status != STATUS_CANCELLED && !file.deleteNonRecursive()) {
      throw new IOException("Could not delete " + file);
    }

    progress++;
    progress = Math.min(count, progress);

    // Listener updates are throttled to one per 500 ms.
    if ((System.currentTimeMillis() - lastProgressUpdatedOn) > 500) {
      lastProgressUpdatedOn = System.currentTimeMillis();
      onProgressUpdate();
    }
  }

  @Override public String getNotificationCancelledTitle() {
    return buildTitle(count == 1 ? R.string.file_operation_delete_cancelled_single : R.string.file_operation_delete_cancelled_multiple);
  }

  @Override public String getNotificationFailedTitle() {
    return buildTitle(count == 1 ? R.string.file_operation_delete_failed_single : R.string.file_operation_delete_failed_multiple);
  }

  @Override public String getNotificationProgressTitle() {
    return buildTitle(count == 1 ? R.string.file_operation_deleting_single : R.string.file_operation_deleting_multiple);
  }

  private String buildTitle(int resId) {
    String title = PUtility.getString(resId);
    // Delete titles use only the item count, with no destination.
    return String.format(Locale.US, title, count);
  }
}
