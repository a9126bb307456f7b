package com.valtavik.kyazanga.models;

/**
 * An item of the order form, read with Gson from the item list reply.
 */
public class Item {

    private int id;
    private String name;
    private String price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The item spinner shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
