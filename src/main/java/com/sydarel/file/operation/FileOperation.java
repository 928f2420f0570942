/*
 * Base for background file jobs that can be parceled and handed between components. It tracks the
 * item list, a recursive item count, progress, a status code and an id, and posts progress to a
 * listener on the main thread. Subclasses do the work in performOperation. They must write their
 * extra parcel fields after the base ones and read them back after super(in).
 */
package com.sydarel.file.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydarel.file.PFile;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class FileOperation implements Parcelable {
  public static final int STATUS_WAITING = -1;
  public static final int STATUS_PERFORMING = 0;
  public static final int STATUS_CANCELLED = 1;
  public static final int STATUS_COMPLETED = 2;
  public static final int STATUS_FAILED = 3;

  public int id;
  public int progress;
  public int status = STATUS_WAITING;
  public int count;
  public ArrayList<PFile> filesToBeOperatedUpon;
  public OnProgressListener progressListener;
  protected long lastProgressUpdatedOn = System.currentTimeMillis();

  public FileOperation(Parcel in) {
    // Reads in the exact order writeToParcel writes: array length, typed array, count, id.
    PFile[] paths = new PFile[in.readInt()];
    in.readTypedArray(paths, PFile.CREATOR);
    filesToBeOperatedUpon = new ArrayList<>(Arrays.asList(paths));
    count = in.readInt();
    id = in.readInt();
  }

  public FileOperation(ArrayList<PFile> filesToBeOperatedUpon) {
    this.filesToBeOperatedUpon = filesToBeOperatedUpon;
    // count covers every nested entry: a folder holding two files plus one loose file gives 4.
    count = getCount(filesToBeOperatedUpon.toArray(new PFile[filesToBeOperatedUpon.size()]));
  }

  public abstract String getNotificationProgressTitle();

  public abstract String getNotificationFailedTitle();

  public abstract String getNotificationCancelledTitle();

  public abstract void performOperation();

  public int getCount(PFile[] files) {
    int count = 0;
    if (files != null) {
      for (PFile file : files) {
        count++;
        if (file.isDirectory()) count += getCount(file.listFiles());
      }
    }
    return count;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(filesToBeOperatedUpon == null ? 0 : filesToBeOperatedUpon.size());
    if (filesToBeOperatedUpon != null) {
      dest.writeTypedArray(filesToBeOperatedUpon.toArray(new PFile[filesToBeOperatedUpon.size()]), flags);
    }
    dest.writeInt(count);
    dest.writeInt(id);
  }

  protected void onProgressUpdate() {
    if (progressListener != null) {
      // Posting to the main looper runs the listener on the UI thread even though progress is
      // reported from the worker.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          progressListener.onProgressUpdate(FileOperation.this);
        }
      });
    }
  }

  @Override public boolean equals(Object o) {
    // Operations are equal when their ids match, and hashCode is the id, so changing id after
    // insertion into a hashed collection breaks lookups.
    return (o instanceof FileOperation) ? ((FileOperation) o).id == id : super.equals(o);
  }

  @Override public int hashCode() {
    return id;
  }

  public interface OnProgressListener {
    void onProgressUpdate(FileOperation operation);
  }
}
