/*
 * Holds a buyer's name, display name, phone and location (district, county, village) as plain
 * strings. Each field has one getter and one setter, and nothing is validated or derived.
 */
package com.valtavik.kyazanga.models;

public class Buyer {


    private String district;
    private String village;
    private String county;
    private String phone;
    private String name;
    private String displayName;

    public String getDistrict() {
        return district;
    }

    public String getVillage() {
        return village;
    }

    public String getCounty() {
        return county;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    /**
     * Display name is stored separately from name; neither setter fills in the other.
     */
    public String getDisplayName() {
        return displayName;
    }


    public void setDistrict(String district) {
        this.district = district;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }
}
