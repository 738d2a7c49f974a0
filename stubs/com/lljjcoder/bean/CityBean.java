// Stand-in for the city picker (com.lljjcoder), which is not served: a city picked in JDCityPicker.
package com.lljjcoder.bean;

public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
