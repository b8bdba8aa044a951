// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import java.io.File;

/**
 * File sizes in MB, rounded to two decimals. sizeType names the unit; 3 (MB) is the only one the
 * app asks for, so it is the only one here.
 */
public class FileSizeUtil {

    /** The size of a file, or of everything under a folder, in MB. */
    public static double getFileOrFilesSize(String path, int sizeType) {
        return FormetFileSize(sizeOf(new File(path)), sizeType);
    }

    public static double FormetFileSize(long size, int sizeType) {
        return Math.round(size / 1048576.0 * 100) / 100.0;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
