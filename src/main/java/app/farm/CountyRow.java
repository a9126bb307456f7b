package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A farmer group, keyed by its server id; cooperative is the server id of its cooperative.
 */
@Entity
public class CountyRow {

    @PrimaryKey
    private int id;
    private String name;
    private String cooperative;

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

    public String getCooperative() {
        return cooperative;
    }

    public void setCooperative(String cooperative) {
        this.cooperative = cooperative;
    }
}
