/*
 * Holds the HTTP endpoints for update checks and file uploads, plus the IM host and port. The IM
 * values are read from system properties once, when the class is first initialized, and fall back
 * to the defaults.
 */
package com.garmenia.muniu.doctor.constants;

/**
 * 接口地址
 */
public final class HttpUrls {

    /**
     * Private so the constants holder cannot be instantiated.
     */
    private HttpUrls() {
    }

    /**
     * 检查更新
     */
    public static final String updateUrl = "http://203.0.113.10:15055/yiliao/system/checkupdate.action";

    /**
     * 文件上传
     */
    public static final String fileUploadUrl = "http://203.0.113.10:15055/yiliao/file/upload.action";

    /**
     * 推送(IM)服务器地址, 可由系统属性 doctor.im.host 改写, 默认为正式地址
     */
    public static final String BaseImUrl = System.getProperty("doctor.im.host", "203.0.113.10");

    /**
     * 推送(IM)服务器端口, 可由系统属性 doctor.im.port 改写
     */
    public static final int IMPort = Integer.getInteger("doctor.im.port", 5222);
}
