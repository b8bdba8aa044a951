// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import java.io.File;

/** File sizes in a chosen unit: 1 = B, 2 = KB, 3 = MB, 4 = GB, rounded to two decimals. */
public class FileSizeUtil {

    /** The size of a file, or of everything under a folder, in the given unit. */
    public static double getFileOrFilesSize(String path, int sizeType) {
        return FormetFileSize(sizeOf(new File(path)), sizeType);
    }

    public static double FormetFileSize(long size, int sizeType) {
        double value;
        switch (sizeType) {
            case 2:
                value = size / 1024.0;
                break;
            case 3:
                value = size / 1048576.0;
                break;
            case 4:
                value = size / 1073741824.0;
                break;
            default:
                value = size;
                break;
        }
        return Math.round(value * 100) / 100.0;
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
