/*
 * Root of the parsed region tree, from whose province list every city and district is reached.
 */
package com.garmenia.muniu.doctor.bean;

import java.util.List;

/**
 * 省市区数据 (assets/region.txt): {"provinces":[{"name":..,"cities":[{"name":..,"districts":[{"name":..}]}]}]}
 */
public class Region {

    private List<Province> provinces;

    public List<Province> getProvinces() {
        return provinces;
    }
}
