/*
 * Holds a supplier's code, type, name and contact details (address, website, phone, email) plus
 * free-text notes. Every field is a plain string set through a setter, with no validation or
 * derived values.
 */
package com.valtavik.kyazanga.models;

public class Supplier {

    private String code;
    /**
     * Type is a free-form string, and nothing here limits which values it can take.
     */
    private String type;
    private String address;
    private String notes;
    private String website;
    private String phone;
    private String email;
    private String name;


    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public String getNotes() {
        return notes;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
