package com.alvilin.common.image.file;

import java.io.File;

public final class FileChecker {

    /** A file that exists and holds something. */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
