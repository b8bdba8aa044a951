/*
 * Holds one withdrawal record: status is an int code, while the time and money are kept as
 * strings, all read-only.
 */
package com.garmenia.muniu.doctor.bean;

/**
 * 提现记录 (user/withdrawhistory 的 list), 字段名即接口的 key; status 0/1/2
 */
public class WithdrawHistoryBean {

    private int status;
    private String datetime;
    private String money;

    public int getStatus() {
        return status;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getMoney() {
        return money;
    }
}
