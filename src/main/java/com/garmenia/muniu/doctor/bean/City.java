/*
 * Holds one node of the region tree. The same class serves both cities and districts: a city nests
 * its districts as City objects.
 */
package com.garmenia.muniu.doctor.bean;

import java.util.List;

/**
 * 市或区县, 来自 assets/region.txt; 市的 districts 为其下的区县
 */
public class City {

    private String name;
    private List<City> districts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getDistricts() {
        return districts;
    }
}
