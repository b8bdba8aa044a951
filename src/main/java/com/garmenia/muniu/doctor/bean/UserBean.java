/*
 * Doctor profile as returned by the server. It is Serializable, so it can travel as an Intent
 * extra. Only uid, name and smallavatar have setters; SQLiteDBService fills exactly these three
 * when it builds a contact from its local table. The document images come in pairs, each named X
 * and Xback.
 */
package com.garmenia.muniu.doctor.bean;

import java.io.Serializable;

/**
 * 医生资料 (doctor/getvcard 等接口的 data), 字段名即接口的 key
 */
public class UserBean implements Serializable {

    /**
     * SQLiteDBService uses this as the userId that keys one-to-one conversation rows.
     */
    private String uid;
    private String name;
    private String sex;
    private String phone;
    private String hospital;
    private String departments;
    private String goodat;
    private String address;
    private String province;
    private String city;
    private String county;
    private String cid;
    private String certificate;
    private String avatar;
    /**
     * saveChatMessage stores this as the conversation's headerpic_url, so it becomes the avatar
     * shown for the chat.
     */
    private String smallavatar;
    private String largeavatar;
    private String workpermit;
    private String qualify;
    private String qualifyback;
    private String license;
    private String licenseback;
    private String professional;
    private String professionalback;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartments() {
        return departments;
    }

    public String getGoodat() {
        return goodat;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getCid() {
        return cid;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSmallavatar() {
        return smallavatar;
    }

    public void setSmallavatar(String smallavatar) {
        this.smallavatar = smallavatar;
    }

    public String getLargeavatar() {
        return largeavatar;
    }

    public String getWorkpermit() {
        return workpermit;
    }

    public String getQualify() {
        return qualify;
    }

    public String getQualifyback() {
        return qualifyback;
    }

    public String getLicense() {
        return license;
    }

    public String getLicenseback() {
        return licenseback;
    }

    public String getProfessional() {
        return professional;
    }

    public String getProfessionalback() {
        return professionalback;
    }
}
