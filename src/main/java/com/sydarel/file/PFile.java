package com.sydarel.file;

import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A File which extends {@link File}
 */
public class PFile extends File implements Parcelable {
    public static final long serialVersionUID = 1L;

    public static final String SortByName = "name";

    public static final String SortByTime = "time";

    public static final String SortByFirstFolders = "folders_first";

    public static final String SortByFirstFiles = "files_first";

    public PackageInfo packageInfo;

	public PFile(String dirPath, String file) {
		super(dirPath, file);
		countChildren();
	}

	public PFile(File dirPath, String file) {
		super(dirPath, file);
		countChildren();
	}

	public PFile(String path) {
		super(path);
		countChildren();
	}

	public PFile(URI uri) {
		super(uri);
		countChildren();
	}

	public PFile(File file) {
		super(file.getAbsolutePath());
		countChildren();
	}

	// count and initialize files/folders for this folder
	private void countChildren() {
		String[] children = list();
		if (isDirectory() && children != null) {
			this.childCount = children.length;
		}
	}

	// Parcelable implementation: only the absolute path is written
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(getAbsolutePath());
	}

	public static final Parcelable.Creator<PFile> CREATOR = new Parcelable.Creator<PFile>() {
		public PFile createFromParcel(Parcel pc) {
			return new PFile(pc);
		}

		public PFile[] newArray(int size) {
			return new PFile[size];
		}
	};

	public PFile(Parcel parcel) {
		super(parcel.readString());
		countChildren();
	}

	/**
	 * Number of children count for a directory
	 */
	protected int childCount;

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int count) {
		this.childCount = count;
	}

    /**
     * Returns last modified date formatted as a date
     */
    public String getLastModified() {
        long last = super.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yy");
        return sdf.format(new Date(last));
    }

    /**
     * Returns last modified date formatted with date and time
     */
    public String getLastModifiedTime() {
        long last = super.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yy HH:mm");
        return sdf.format(new Date(last));
    }

	/**
	 * Returns size in human readable format
	 */
	public String getSize() {
		long size = length();

		String bytes = size + " Bytes";

		if (size <= 1024)
			return bytes;

		// byte to kb
		if (size / 1024 <= 1024)
			return String.format("%.2f", size / 1024f) + " KB";

		// byte to MB
		if (size / 1048576f <= 1024)
			return String.format("%.2f", size / 1048576f) + " MB";

		// byte to GB
		if (size / 1073741824f <= 1024)
			return String.format("%.2f", size / 1073741824f) + " GB";

		return bytes;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof PFile))
			return false;

		PFile of = (PFile) o;

		return getAbsolutePath().equals(of.getAbsolutePath());
	}

	@Override
	public int hashCode() {
		return getAbsolutePath().hashCode();
	}

	@Override
	public String toString() {
		return getAbsolutePath();
	}

	/**
	 * Recursively copy files from this file to other file. This method uses FileInputStream and
	 * FileOutputStream for copying
	 * 
	 * @param otherPath
	 *            destination file
	 * @param moveFolderContent
	 *            whether folder content needs to be copied recursively
	 * @return true on successfully copying files else false
	 * @throws IOException 
	 */
	public boolean copyToPath(String otherPath, boolean moveFolderContent) throws IOException {
		boolean result = false;
		PFile destination = new PFile(otherPath); 
		if (exists() && !destination.exists() && (destination.getParentFile().exists() || destination.getParentFile().mkdirs())) {
			if (isDirectory()) {
				if(!destination.mkdirs())
					return false;
				if (moveFolderContent) {
					File files[] = super.listFiles();
					if( files == null )
						return false;
					for (File file : files) {
						boolean stat = new PFile(file).copyToPath(new PFile(otherPath, file.getName()).getAbsolutePath(), true);
						if (!stat)
							return false;
					}
				}
			} else {
				InputStream in = new FileInputStream(this);
				OutputStream out = null;

				// Transfer bytes from source to destination.
				try {
					out = new FileOutputStream(destination);
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
				finally {
					in.close();
					if (out != null)
						out.close();
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Recursively delete files
	 * 
	 * @return true on successfully deleting files else false
	 */
	@Override
	public boolean delete() {
		boolean deleted = true;
		if (isDirectory()) {
			File files[] = super.listFiles();
			if( files != null ) {
				for (File file : files) {
					if (!new PFile(file).delete()) {
						deleted = false;
						break;
					}
				}
			}
		}

		return deleted && super.delete();
	}

    /**
     * Delete only top most file
     */
	public boolean deleteNonRecursive() {
		return super.delete();
	}

	/**
	 * Recursively move files
	 * 
	 * @return true on successfully moving files else false
	 * @throws IOException 
	 */
	public boolean moveToPath(final String destination) throws IOException {
		boolean moved = true;
		if (copyToPath(destination, true)) { // does recursive copy
            if(!delete()) {// deletes source files
                moved = false;
                if (!isDirectory()) // a folder may have lost some files already: keep their copy
                    new PFile(destination).delete();
            }
		} else {
			moved = false;
		}

		return moved;
	}

	@Override
	public PFile[] listFiles() {
		File files[] = super.listFiles();
		return files == null ? null : createPFileArray(files);
	}

	@Override
	public PFile[] listFiles(FilenameFilter filter) {
		File files[] = super.listFiles(filter);
		return files == null ? null : createPFileArray(files);
	}

	@Override
	public PFile[] listFiles(FileFilter filter) {
		File files[] = super.listFiles(filter);
		return files == null ? null : createPFileArray(files);
	}

	private static PFile[] createPFileArray(final File files[]) {
		PFile[] children = new PFile[files.length];
		for (int i = 0; i < files.length; ++i)
			children[i] = new PFile(files[i]);
		return children;
	}

    public static final String EXTRA_FILES = "com.sydarel.extra.FILES";

    public static final String ACTION_FILE_LIST_UPDATED = "com.sydarel.action.FILE_LIST_UPDATED";

    /**
     * Recycle bin for fileofolder
     */
    public static PFile getRecycleBin() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File recycle = new File(path + "/.sydarel/trash/");
        if( !recycle.exists() ) {
            recycle.mkdirs();
        }
        return new PFile(recycle);
    }

    /**
     * Backup directory for fileofolder
     */
    public static PFile getBackupDirectoryForApps() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File backups = new File(path + "/backups/apps/");
        if( !backups.exists() ) {
            backups.mkdirs();
        }
        return new PFile(backups);
    }

    /**
     * Check if the path is the recycle bin path
     */
    public boolean isRecycleBin(PFile pFile) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File recycle = new File(path + "/.sydarel/trash/");
        return pFile.getAbsolutePath().equals(recycle.getAbsolutePath());
    }

    /**
     * Home directory for FileOfolder
     */
    public static PFile getHomeDirectory() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File home = new File(path + "/.sydarel/");
        if( !home.exists() ) {
            home.mkdirs();
        }
        return new PFile(home);
    }
}
