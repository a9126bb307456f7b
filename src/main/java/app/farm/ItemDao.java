/*
 * Lists all items or reads one by id, returning null when it is absent. Insert throws on an id
 * already stored, unlike update.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Catalogue items.
 */
@Dao
public interface ItemDao {

    @Query("SELECT * FROM Item2 WHERE id = :id")
    Item2 findById(int id);

    @Query("SELECT * FROM Item2")
    List<Item2> getAll();

    @Insert
    void insert(Item2 item2);

    @Update
    void update(Item2 item2);
}
