/*
 * Room row for one catalogue item with a server-assigned key. category and supplier hold ids as
 * plain ints, with no foreign key declared.
 */
package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An item of the offline catalogue, keyed by its server id; category and supplier are server ids.
 */
@Entity
public class Item2 {

    @PrimaryKey
    private int id;
    private String name;
    /**
     * Held as text, not a number, so totals need parsing first.
     */
    private String price;
    /**
     * Primitive, so a missing id is stored as 0 rather than null.
     */
    private int category;
    private int supplier;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSupplier() {
        return supplier;
    }

    public void setSupplier(int supplier) {
        this.supplier = supplier;
    }
}
