package com.sydarel.file;

import android.support.annotation.NonNull;

public class PLibrary extends PFile {

    private int library;

    public PLibrary(int library) {
        super("/" + getName(library) + "/");
        this.library = library;
    }

    @NonNull
    @Override
    public String getName() {
        return getName(library);
    }

    public static String getName(int lib) {
        String name;
        switch (lib) {
            case 7:
                name = "Apps";
                break;
            case 3:
                name = "Documents";
                break;
            case 0:
                name = "Images";
                break;
            case 2:
                name = "Music";
                break;
            case 1:
                name = "Videos";
                break;
            case 5:
                name = "Trash";
                break;
            case 6:
                name = "Favorites";
                break;
            case 4:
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
