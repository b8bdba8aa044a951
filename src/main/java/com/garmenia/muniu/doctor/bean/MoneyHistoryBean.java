/*
 * Holds one income or expense entry, keeping the description, time and amount as the strings the
 * server sent, with getters only.
 */
package com.garmenia.muniu.doctor.bean;

/**
 * 收支明细 (user/amounthistory 的 list), 字段名即接口的 key
 */
public class MoneyHistoryBean {

    private String desc;
    private String datetime;
    private String amount;

    public String getDesc() {
        return desc;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getAmount() {
        return amount;
    }
}
