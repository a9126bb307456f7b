/*
 * Holds one order line: an int line id and item id, plus name, quantity, date, unit price, line
 * price and supplier name as text. The id, date and supplierName fields can be set but have no
 * getter in this class.
 */
package com.valtavik.kyazanga.models;

/**
 * One line of an order: the item id, its name, the quantity, unit price and line price as text.
 */
public class OrderItem {

    private int id;
    /**
     * The id of the catalogue item this line refers to, which is separate from the line's own id.
     */
    private int item;
    private String name;
    private String quantity;
    private String date;
    private String unitPrice;
    /**
     * Stored as given; nothing here computes it from quantity and unitPrice.
     */
    private String price;
    private String supplierName;

    public void setId(int id) {
        this.id = id;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}
