/*
 * Lazily built singleton holding Universal Image Loader display options. getAvatarOption builds
 * the avatar options on first use and returns the same object after that.
 */
package com.garmenia.muniu.doctor.utils;

import com.garmenia.muniu.doctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * ImageLoader 的显示参数
 */
public class ImageLoadOptions {

    private static ImageLoadOptions instance;
    private DisplayImageOptions avatarOption;

    private ImageLoadOptions() {
    }

    /**
     * Synchronized so concurrent first calls share a single instance.
     */
    public static synchronized ImageLoadOptions getInstance() {
        if (instance == null) {
            instance = new ImageLoadOptions();
        }
        return instance;
    }

    /**
     * 头像: 加载中, 地址为空和加载失败时显示默认头像
     */
    public DisplayImageOptions getAvatarOption() {
        if (avatarOption == null) {
            // Cached in memory and on disk, so an avatar shown again is not fetched a second time.
            avatarOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return avatarOption;
    }
}
