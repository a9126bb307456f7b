/*
 * Reads and writes SubCounty2 rows. findByCounty compares an int with the text county column, and
 * SQLite matches them after turning 4 into "4".
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Sub-counties.
 */
@Dao
public interface SubCountyDao {

    @Query("SELECT * FROM SubCounty2 WHERE id = :id")
    SubCounty2 findById(int id);

    @Query("SELECT * FROM SubCounty2 WHERE county = :county")
    List<SubCounty2> findByCounty(int county);

    @Insert
    void insert(SubCounty2 subCounty2);

    @Update
    void update(SubCounty2 subCounty2);
}
