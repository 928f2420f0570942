package com.sydarel.fileofolder;

public final class Manifest {
    public static final class permission {
        /**
         * The app's own permission name, prefixed with the package so it cannot clash with other
         * apps.
         */
        public static final String C2D_MESSAGE = "com.sydarel.fileofolder.permission.C2D_MESSAGE";
    }
}
