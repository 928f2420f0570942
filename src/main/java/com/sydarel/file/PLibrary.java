/*
 * A virtual directory for a library category whose path is "/<label>/", built from a HomeFragment
 * library code. It reports its label as its name and always claims to be a directory, whatever
 * exists on disk.
 */
package com.sydarel.file;

import android.support.annotation.NonNull;

import com.sydarel.fileofolder.home.HomeFragment;

public class PLibrary extends PFile {

    private int library;

    public PLibrary(int library) {
        // The static lookup is used because the field is not yet set while the superclass
        // constructor runs; for example, the Music code gives "/Music/".
        super("/" + getName(library) + "/");
        this.library = library;
    }

    @NonNull
    @Override
    public String getName() {
        return getName(library);
    }

    /**
     * Case labels must be compile-time constants, so the HomeFragment codes are. An unknown code
     * falls back to "Library".
     */
    public static String getName(int lib) {
        String name;
        switch (lib) {
            case HomeFragment.SubTypeApps:
                name = "Apps";
                break;
            case HomeFragment.SubTypeDocuments:
                name = "Documents";
                break;
            case HomeFragment.SubTypeImage:
                name = "Images";
                break;
            case HomeFragment.SubTypeMusic:
                name = "Music";
                break;
            case HomeFragment.SubTypeVideo:
                name = "Videos";
                break;
            case HomeFragment.SubTypeTrash:
                name = "Trash";
                break;
            case HomeFragment.SubTypeFavorites:
                name = "Favorites";
                break;
            case HomeFragment.SubTypeDownloads:
                name = "Downloads";
                break;
            default:
                name = "Library";
        }

        return name;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }
}
