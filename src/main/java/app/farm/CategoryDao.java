/*
 * Reads, adds and changes Category rows by server id. Insert throws if the id is already stored,
 * so a stored id must be changed through update.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Item categories.
 */
@Dao
public interface CategoryDao {

    @Query("SELECT * FROM Category WHERE id = :id")
    Category findById(int id);

    @Insert
    void insert(Category category);

    @Update
    void update(Category category);
}
