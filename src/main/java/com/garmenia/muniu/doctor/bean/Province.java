/*
 * Top level of the region tree: a province name and its cities, each city holding its districts in
 * turn.
 */
package com.garmenia.muniu.doctor.bean;

import java.util.List;

/**
 * 省, 来自 assets/region.txt
 */
public class Province {

    private String name;
    private List<City> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCities() {
        return cities;
    }
}
