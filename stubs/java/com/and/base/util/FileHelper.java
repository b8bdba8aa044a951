// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import java.io.File;
import java.io.IOException;

/** Small file-path helpers. */
public class FileHelper {

    /** Creates the folder and its missing parents; true when it exists afterwards. */
    public static boolean CreateDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** Creates an empty file (and its folder); true when the file exists afterwards. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file-name part of a path. */
    public static String getName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The folder part of a file path, ending with a separator. */
    public static String getPath(String path) {
        return path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
    }
}
