/*
 * A virtual "Storage" directory that gathers the root folder of each storage volume the app can
 * reach. The constructor builds the root list once, and all three listFiles variants read from
 * that snapshot.
 */
package com.sydarel.file;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.sydarel.fileofolder.PApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PStorage extends PFile {

    private PFile children[];

    public PStorage() {
        super("/StorageFile/");

        // Add all storages
        File extDirs[] = ContextCompat.getExternalFilesDirs(PApplication.getInstance(), null);
        ArrayList<PFile> files = new ArrayList<>();
        // Entries can be null for a volume that is not mounted; the null check below skips them.
        for(File f: extDirs) {
            String root = getRootOfInnerSdCardFolder(f);
            if(root != null && new PFile(root).exists()) {
                // childCount sizes the array below, so it has to rise exactly once per root added
                // to files.
                childCount++;
                files.add(new PFile(root));
            }
        }
        children = new PFile[childCount];
        files.toArray(children);
    }

    @Override
    public PFile[] listFiles() {
        // Returns the stored array itself, not a copy.
        return children;
    }

    @Override
    public PFile[] listFiles(FilenameFilter filter) {
        List<PFile> pFiles = new ArrayList<>();
        // Children are flattened into one array, and a root whose listing is null is skipped. If
        // nothing matches, the result is an empty array.
        for(PFile file: children) {
            if(file.listFiles(filter) != null) {
                pFiles.addAll(new ArrayList<>(Arrays.asList(file.listFiles(filter))));
            }
        }
        PFile[] arr = new PFile[pFiles.size()];
        pFiles.toArray(arr);

        return arr;
    }

    @Override
    public PFile[] listFiles(FileFilter filter) {
        List<PFile> pFiles = new ArrayList<>();
        for(PFile file: children) {
            if(file.listFiles(filter) != null) {
                pFiles.addAll(new ArrayList<>(Arrays.asList(file.listFiles(filter))));
            }
        }
        PFile[] arr = new PFile[pFiles.size()];
        pFiles.toArray(arr);

        return arr;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @NonNull
    @Override
    public String getName() {
        return "Storage";
    }

    public static String getRootOfInnerSdCardFolder(File file) {
        if (file == null)
            return null;
        // Strips the app-specific suffix, so "/storage/emulated/0/Android/data/<package>/files"
        // becomes "/storage/emulated/0". replaceAll reads the pattern as a regex.
        return file.getAbsolutePath().replaceAll("/Android/data/" + PApplication.getInstance().getPackageName() + "/files", "");
    }
}
