package com.sydarel.file.operation;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import com.sydarel.common.PUtility;
import com.sydarel.file.PFile;
import com.sydarel.fileofolder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Moves each entry by copying it to the destination and then deleting the source.
 */
public class MoveOperation extends FileOperation {
    public static final Parcelable.Creator<FileOperation> CREATOR =
        new FileOperationCreator(MoveOperation.class.getName());
    private PFile destination;

    public MoveOperation(ArrayList<PFile> filesToBeOperatedUpon, PFile destination) {
        super(filesToBeOperatedUpon);
        this.destination = destination;
    }

    @SuppressWarnings("unused")
    public MoveOperation(Parcel parcel) {
        super(parcel);
        this.destination = parcel.readParcelable(PFile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(destination, flags);
    }

    @Override
    public void performOperation() {
        // Reset so that a retry counts from zero again.
        progress = 0;
        lastProgressUpdatedOn = System.currentTimeMillis();
        // Status is set per top-level file; a failure is kept, so a failure on the first file
        // followed by success on the second still ends as failed.
        for (PFile file : filesToBeOperatedUpon) {
            final PFile destinationFile = new PFile(destination, file.getName());
            try {
                moveFile(file, destinationFile);
                if (status != STATUS_CANCELLED && status != STATUS_FAILED) {
                    status = STATUS_COMPLETED;
                }
            } catch (Throwable e) {
                PUtility.printStackTrace("CopyOperation", e);
                status = STATUS_FAILED;
            }
        }
    }

    /**
     * Children are moved before their parent is deleted. While cancelled, nothing more is copied
     * and the source is kept.
     */
    private void moveFile(PFile source, PFile destination) throws IOException {
        if (status != STATUS_CANCELLED && source.copyToPath(destination.getAbsolutePath(), false)) {
            if (source.isDirectory() && source.listFiles() != null) {
                for (PFile file : source.listFiles()) {
                    PFile destinationFile = new PFile(destination.getAbsolutePath(), file.getName());
                    if (status != STATUS_CANCELLED) {
                        moveFile(file, destinationFile);
                    }
                }
            }
            try {
                if (status != STATUS_CANCELLED) {
                    source.deleteNonRecursive();
                }
            } finally {
                // In finally, so the entry is counted even when the delete throws.
                progress++;
            }
        } else {
            if (source.isDirectory() && source.listFiles() != null) {
                // A failed copy counts the entry plus getCount of its children as done, so the bar
                // can still reach count.
                progress += 1 + getCount(source.listFiles());
            } else {
                progress += 1; // For current file.
            }
        }
        // Capped so progress never exceeds count, e.g. 12 becomes 10 when count is 10.
        progress = Math.min(count, progress);
        // Updates are throttled to at most one every 500 ms.
        if (System.currentTimeMillis() - lastProgressUpdatedOn > 500) {
            lastProgressUpdatedOn = System.currentTimeMillis();
            onProgressUpdate();
        }
    }

    @Override
    public String getNotificationCancelledTitle() {
        int stringId;
        if (count == 1) {
            stringId = R.string.file_operation_copy_cancelled_single;
        } else {
            stringId = R.string.file_operation_copy_cancelled_multiple;
        }
        return formatTitle(stringId);
    }

    @Override
    public String getNotificationFailedTitle() {
        int stringId;
        if (count == 1) {
            stringId = R.string.file_operation_copy_failed_single;
        } else {
            stringId = R.string.file_operation_copy_failed_multiple;
        }
        return formatTitle(stringId);
    }

    @Override
    public String getNotificationProgressTitle() {
        int stringId;
        if (count == 1) {
            stringId = R.string.file_operation_copying_single;
        } else {
            stringId = R.string.file_operation_copying_multiple;
        }
        return formatTitle(stringId);
    }

    private String formatTitle(@StringRes int stringId) {
        String string = PUtility.getString(stringId);
        // The string resource must take the count first and the destination name second.
        return String.format(Locale.US, string, count, destination.getName());
    }
}
