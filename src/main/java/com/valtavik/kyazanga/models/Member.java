/*
 * Holds one member's contact details, location, title, code, status, notes, description and an
 * active flag. Every field has a getter and a setter with no validation or derived values, so the
 * class only carries data between the code that fills it and the code that reads it.
 */
package com.valtavik.kyazanga.models;

public class Member {

    /**
     * Location fields run from region down to village as free strings, with no link to the
     * District or SubCounty models.
     */
    private String region;
    private String district;
    private String subCounty;
    private String parish;
    private String village;
    /**
     * The address is kept apart from the location hierarchy, and setting one never changes the
     * others.
     */
    private String address;
    private String phone;
    private String email;
    private String title;
    private String name;
    private String notes;
    private String code;
    private String status;
    private String description;
    /**
     * A primitive boolean, so a new Member is inactive until setActive(true) is called, and unlike
     * the String fields it can never be null.
     */
    private boolean active;

    public String getName() {
        return name;
    }

    public String getSubCounty() {
        return subCounty;
    }

    public String getParish() {
        return parish;
    }

    public String getRegion() {
        return region;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Uses the get prefix rather than is for the boolean.
     */
    public boolean getActive() {
        return active;
    }

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public String getDistrict() {
        return district;
    }

    public String getEmail() {
        return email;
    }

    public String getNotes() {
        return notes;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getVillage() {
        return village;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setSubCounty(String subCounty) {
        this.subCounty = subCounty;
    }

    public void setParish(String parish) {
        this.parish = parish;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
