/*
 * One shape serves both the order list and the order detail. Most fields are strings taken as
 * sent; voicelen is an int and the coordinates are doubles. status2 is the only field with a
 * setter, so it is the one value code here updates after parsing.
 */
package com.garmenia.muniu.doctor.bean;

/**
 * 订单 (doctor/orders 的 list 与 doctor/orderdetail 的 data), 字段名即接口的 key
 */
public class OrderBean {

    private String orderno;
    private String name;
    private String sex;
    private String birthday;
    private String phone;
    private String address;
    /**
     * An int, unlike askvoicelen and suggestvoicelen, which are strings and must be parsed before
     * any arithmetic.
     */
    private int voicelen;
    private String voice;
    private String datetime;
    /**
     * Kept as the server's string; parse it before comparing or sorting numerically.
     */
    private String distance;
    private String desc;
    private String history;
    private String allergymedications;
    private String status2;
    /**
     * A string like firstreward, so money values must be parsed before they are added or compared.
     */
    private String amount;
    private String firstreward;
    private String familyname;
    private String familyphone;
    private String askvoice;
    private String askvoicelen;
    private String suggest;
    private String suggestvoice;
    private String suggestvoicelen;
    /**
     * Latitude and longitude are doubles, ready to pass straight to map code without parsing.
     */
    private double lat;
    private double lon;

    public String getOrderno() {
        return orderno;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getVoicelen() {
        return voicelen;
    }

    public String getVoice() {
        return voice;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDistance() {
        return distance;
    }

    public String getDesc() {
        return desc;
    }

    public String getHistory() {
        return history;
    }

    public String getAllergymedications() {
        return allergymedications;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getAmount() {
        return amount;
    }

    public String getFirstreward() {
        return firstreward;
    }

    public String getFamilyname() {
        return familyname;
    }

    public String getFamilyphone() {
        return familyphone;
    }

    public String getAskvoice() {
        return askvoice;
    }

    public String getAskvoicelen() {
        return askvoicelen;
    }

    public String getSuggest() {
        return suggest;
    }

    public String getSuggestvoice() {
        return suggestvoice;
    }

    public String getSuggestvoicelen() {
        return suggestvoicelen;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
