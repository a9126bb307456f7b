/*
 * Reads all districts, or one by id with null if it is absent, adds new ones and changes stored
 * ones. A repeated insert of one id throws.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Districts.
 */
@Dao
public interface DistrictDao {

    @Query("SELECT * FROM District2 WHERE id = :id")
    District2 findById(int id);

    @Query("SELECT * FROM District2")
    List<District2> getAll();

    @Insert
    void insert(District2 district2);

    @Update
    void update(District2 district2);
}
