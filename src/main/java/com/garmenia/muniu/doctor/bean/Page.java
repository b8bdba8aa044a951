package com.garmenia.muniu.doctor.bean;

import java.util.List;

/**
 * 分页数据, data 里的 list
 */
public class Page<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
