// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders, under the external cache dir (the internal one when there is none):
 * root/, root/file/, root/image/, root/video/, root/voice/. Every path ends with File.separator, so
 * callers append file names directly; a folder is created when its path is asked for.
 */
public class FileCacheUtil {
    private static FileCacheUtil instance;

    private final String rootDir;

    private FileCacheUtil(Context context) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        rootDir = root.getAbsolutePath() + File.separator;
    }

    public static void init(Context context) {
        instance = new FileCacheUtil(context.getApplicationContext());
    }

    public static FileCacheUtil getInstance() {
        return instance;
    }

    /** A file name unique to this moment, ending in the given suffix (e.g. ".wav"). */
    public static String generateFileName(String suffix) {
        return System.currentTimeMillis() + suffix;
    }

    public String getRootCacheDir() {
        return dir(rootDir);
    }

    public String getFileCacheDir() {
        return dir(rootDir + "file" + File.separator);
    }

    public String getPicCacheDir() {
        return dir(rootDir + "image" + File.separator);
    }

    public String getVideoCacheDir() {
        return dir(rootDir + "video" + File.separator);
    }

    public String getVoiceCacheDir() {
        return dir(rootDir + "voice" + File.separator);
    }

    /** Deletes everything under the root cache folder (the folders come back when next asked for). */
    public void deleteExternalAllCache(Context context) {
        File[] children = new File(rootDir).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static String dir(String path) {
        FileHelper.CreateDir(path);
        return path;
    }
}
