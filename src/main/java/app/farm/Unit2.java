package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A unit of the offline catalogue, keyed by its server id.
 */
@Entity
public class Unit2 {

    @PrimaryKey
    private int id;
    private String name;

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
}
