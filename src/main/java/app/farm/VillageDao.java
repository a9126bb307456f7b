/*
 * Lists villages whole or by sub-county and reads one by id. findBySubCounty(3) matches subCounty
 * "3" but not " 3", because the int is bound and compared as text.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Villages.
 */
@Dao
public interface VillageDao {

    @Query("SELECT * FROM Village WHERE id = :id")
    Village findById(int id);

    @Query("SELECT * FROM Village")
    List<Village> getAll();

    @Query("SELECT * FROM Village WHERE subCounty = :subCounty")
    List<Village> findBySubCounty(int subCounty);

    @Insert
    void insert(Village village);

    @Update
    void update(Village village);
}
