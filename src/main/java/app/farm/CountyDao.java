/*
 * Reads and writes County2 rows. findByDistrict compares an int with the text column districtId,
 * and SQLite converts the bound number to text, so 7 matches "7" but not "07".
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Counties.
 */
@Dao
public interface CountyDao {

    @Query("SELECT * FROM County2 WHERE id = :id")
    County2 findById(int id);

    @Query("SELECT * FROM County2 WHERE districtId = :district")
    List<County2> findByDistrict(int district);

    @Insert
    void insert(County2 county2);

    @Update
    void update(County2 county2);
}
