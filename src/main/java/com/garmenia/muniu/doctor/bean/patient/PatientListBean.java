/*
 * Holds one row of the patient list: uid, name and avatar, all strings with getters only.
 */
package com.garmenia.muniu.doctor.bean.patient;

/**
 * 患者列表 (doctor/userlist 的 list), 字段名即接口的 key
 */
public class PatientListBean {

    private String uid;
    private String name;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
