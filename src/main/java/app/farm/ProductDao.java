/*
 * Reads members by local id, by text columns or by cooperative, and writes them back. A single-row
 * query returns null when nothing matches and one row when several match. insert returns the row
 * id, which equals the generated key, so a new Product with id 0 gets, for example, 5 back.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Members (farmers). The card screens re-insert a row they have just read, so an insert replaces it.
 */
@Dao
public interface ProductDao {

    @Query("SELECT * FROM Product")
    List<Product> getAll();

    @Query("SELECT * FROM Product WHERE status = :cooperative")
    List<Product> getByCooperative(String cooperative);

    @Query("SELECT * FROM Product WHERE id = :id")
    Product findById(int id);

    @Query("SELECT * FROM Product WHERE tags = :memberId")
    Product findByMemberId(String memberId);

    @Query("SELECT * FROM Product WHERE categoryId = :categoryId")
    Product findByCategoryId(int categoryId);

    @Query("SELECT * FROM Product WHERE extra = :rId")
    Product findByRId(String rId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Product product);

    @Update
    void update(Product product);
}
