package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A sub-county, keyed by its server id; county is the server id of its county.
 */
@Entity
public class SubCounty2 {

    @PrimaryKey
    private int id;
    private String name;
    private String county;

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

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
