/*
 * Reads one Unit2 by id, returning null if it is absent, and adds or changes rows. Insert fails on
 * an id already stored.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Units.
 */
@Dao
public interface UnitDao {

    @Query("SELECT * FROM Unit2 WHERE id = :id")
    Unit2 getById(int id);

    @Insert
    void insert(Unit2 unit2);

    @Update
    void update(Unit2 unit2);
}
