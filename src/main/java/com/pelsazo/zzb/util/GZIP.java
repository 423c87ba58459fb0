/*
 * Decompresses a gzip file into a sibling file named without the extension, copying in 8 KB
 * chunks, and reports success as a boolean.
 */
package com.pelsazo.zzb.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a downloaded ".gz" file next to itself.
 */
public class GZIP {

    /**
     * Writes the content of path ("x.gz") to the same path less ".gz" ("x"). False when path
     * does not end in ".gz" or the file cannot be read as gzip.
     */
    public static boolean doUncompressFile(String path) {
        if (!path.endsWith(".gz")) {
            return false;
        }
        // Drops the three characters of ".gz", so "/a/b.txt.gz" becomes "/a/b.txt"; an existing
        // file there is overwritten.
        String outPath = path.substring(0, path.length() - 3);
        // Try-with-resources closes both streams, also when reading fails.
        try (InputStream in = new GZIPInputStream(new FileInputStream(path));
             OutputStream out = new FileOutputStream(outPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
