/*
 * Reads one Supplier by id, returning null if there is none, and adds or changes rows. Insert
 * throws on an id already stored.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Item suppliers.
 */
@Dao
public interface SupplierDao {

    @Query("SELECT * FROM Supplier WHERE id = :id")
    Supplier findById(int id);

    @Insert
    void insert(Supplier supplier);

    @Update
    void update(Supplier supplier);
}
