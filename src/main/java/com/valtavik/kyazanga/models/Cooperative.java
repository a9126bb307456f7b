package com.valtavik.kyazanga.models;

/**
 * The cooperative the agent works for, as the login reply gives it.
 */
public class Cooperative {

    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
