/*
 * Stores and looks up CardNumber rows. findByNumber returns null when nothing matches, and when a
 * number is stored twice Room hands back the first row read.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

/**
 * Card numbers read on this device.
 */
@Dao
public interface CardNumberDao {

    @Query("SELECT * FROM CardNumber")
    List<CardNumber> getAll();

    @Query("SELECT * FROM CardNumber WHERE number = :number")
    CardNumber findByNumber(String number);

    @Insert
    void insert(CardNumber cardNumber);

    @Update
    void update(CardNumber cardNumber);
}
