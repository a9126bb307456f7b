/*
 * Room row for one village with a server-assigned key. It is linked upward by the text subCounty
 * id and carries a parish string, and no foreign keys are declared.
 */
package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A village, keyed by its server id; subCounty is the server id of its sub-county.
 */
@Entity
public class Village {

    @PrimaryKey
    private int id;
    private String name;
    /**
     * Held as text, though VillageDao.findBySubCounty queries it with an int; SQLite compares the
     * two as text.
     */
    private String subCounty;
    private String parish;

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

    public String getSubCounty() {
        return subCounty;
    }

    public void setSubCounty(String subCounty) {
        this.subCounty = subCounty;
    }

    public String getParish() {
        return parish;
    }

    public void setParish(String parish) {
        this.parish = parish;
    }
}
