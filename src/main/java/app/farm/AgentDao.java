/*
 * Reads, adds and changes AgentRecord rows by id. A missing row or a null id gives null, and
 * insert throws on an id already stored, so a stored row must go through update.
 */
package app.farm;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * The field agent's record.
 */
@Dao
public interface AgentDao {

    @Query("SELECT * FROM AgentRecord WHERE id = :id")
    AgentRecord findById(Integer id);

    @Insert
    void insert(AgentRecord agentRecord);

    @Update
    void update(AgentRecord agentRecord);
}
