// Stand-in for the city picker (com.lljjcoder), which is not served: a province picked in JDCityPicker.
package com.lljjcoder.bean;

public class ProvinceBean {
    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
