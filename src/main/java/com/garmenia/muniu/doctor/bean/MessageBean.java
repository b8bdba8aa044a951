/*
 * Holds one voice message from the message list. readed is the only field with a setter, so it is
 * the one value code here changes after parsing.
 */
package com.garmenia.muniu.doctor.bean;

/**
 * 留言 (doctor/messagelist 的 list), 字段名即接口的 key; datetime 为秒
 */
public class MessageBean {

    private String id;
    private String uid;
    private String avatar;
    private String voice;
    private int voicelen;
    /**
     * Seconds kept as a string: parse it and multiply by 1000 before using it as Java
     * milliseconds, e.g. "1500000000" becomes 1500000000000.
     */
    private String datetime;
    private int readed;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVoice() {
        return voice;
    }

    public int getVoicelen() {
        return voicelen;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
