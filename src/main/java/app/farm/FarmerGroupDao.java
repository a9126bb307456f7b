/*
 * Reads CountyRow rows whole, by id or by a list of ids. findByIds binds each string into the IN
 * list, and SQLite converts "12" to 12 to match the integer key.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Farmer groups.
 */
@Dao
public interface FarmerGroupDao {

    @Query("SELECT * FROM CountyRow WHERE id = :id")
    CountyRow findById(int id);

    @Query("SELECT * FROM CountyRow")
    List<CountyRow> getAll();

    @Query("SELECT * FROM CountyRow WHERE id IN (:ids)")
    List<CountyRow> findByIds(String[] ids);

    @Insert
    void insert(CountyRow countyRow);

    @Update
    void update(CountyRow countyRow);
}
