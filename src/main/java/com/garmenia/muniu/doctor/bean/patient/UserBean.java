/*
 * Patient profile with getters only. It shares its simple name with the doctor's UserBean in the
 * parent package, so an import must name the right package. Field names such as history and
 * allergymedications match those in OrderBean.
 */
package com.garmenia.muniu.doctor.bean.patient;

/**
 * 患者资料 (user/getvcard 的 data), 字段名即接口的 key
 */
public class UserBean {

    private String name;
    private String sex;
    private String birthday;
    private String city;
    private String address;
    private String phone;
    private String history;
    private String allergymedications;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getHistory() {
        return history;
    }

    public String getAllergymedications() {
        return allergymedications;
    }
}
