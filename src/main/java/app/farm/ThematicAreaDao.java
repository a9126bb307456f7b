package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import java.util.List;

/**
 * Thematic areas; they are inserted again at every login and sync, so an insert replaces the stored row.
 */
@Dao
public interface ThematicAreaDao {

    @Query("SELECT * FROM County")
    List<County> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(County county);
}
