package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A card number read on this device; a null id is generated on insert.
 */
@Entity
public class CardNumber {

    @PrimaryKey(autoGenerate = true)
    private Integer id;
    private String number;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
