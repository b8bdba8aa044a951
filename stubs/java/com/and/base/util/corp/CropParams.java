// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util.corp;

import android.net.Uri;

import com.and.base.util.FileCacheUtil;

import java.io.File;

/** Where the camera writes its photo: a file Uri in the picture cache folder (FileCacheUtil). */
public class CropParams {
    public Uri uri;

    public CropParams() {
        uri = Uri.fromFile(new File(FileCacheUtil.getInstance().getPicCacheDir() + "crop_cache_file.jpg"));
    }
}
