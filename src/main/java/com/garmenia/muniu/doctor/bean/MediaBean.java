/*
 * Holds one entry in a list of media to upload, tagged by type. It is Serializable, so it can be
 * carried as an Intent or Bundle extra.
 */
package com.garmenia.muniu.doctor.bean;

import java.io.Serializable;

/**
 * 待上传的图片或视频; type 0: 添加按钮, 1: 图片, 2: 视频
 */
public class MediaBean implements Serializable {

    /**
     * Takes the values 0, 1 or 2 listed in the class comment; setType does not check the range.
     */
    private int type;
    private String path;
    private String picPath;
    private String picUrl;
    private String url;
    private int videoLen;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoLen(int videoLen) {
        this.videoLen = videoLen;
    }
}
