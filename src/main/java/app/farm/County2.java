package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A county, keyed by its server id; districtId is the server id of its district.
 */
@Entity
public class County2 {

    @PrimaryKey
    private int id;
    private String name;
    private String districtId;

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

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }
}
