/*
 * Wrappers over File and Environment that report their outcome as a boolean.
 */
package com.pelsazo.zzb.util;

import android.os.Environment;

import java.io.File;

/**
 * File helpers on the external storage.
 */
public class FileUtil {

    /** True when the external storage is mounted and writable. */
    public static boolean isSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExistFile(String path) {
        // False for null and for a directory.
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        File f = new File(path);
        // Only regular files are deleted; a directory or a missing path gives false.
        return f.isFile() && f.delete();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        File f = new File(path);
        // An existing folder gives true. A file at that path makes mkdirs fail, so the result is
        // false.
        return f.isDirectory() || f.mkdirs();
    }
}
