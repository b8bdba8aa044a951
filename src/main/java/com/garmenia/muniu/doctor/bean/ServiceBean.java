/*
 * Holds one service record: order number, time, amount and status as strings, plus the int first,
 * all read-only.
 */
package com.garmenia.muniu.doctor.bean;

/**
 * 服务记录 (doctor/servicelist 的 list), 字段名即接口的 key
 */
public class ServiceBean {

    private String orderno;
    private String datetime;
    private String amount;
    private String status2;
    private int first;

    public String getOrderno() {
        return orderno;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus2() {
        return status2;
    }

    public int getFirst() {
        return first;
    }
}
