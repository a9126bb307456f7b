/*
 * Checks AppDatabase's DAO queries under Robolectric against an in-memory Room database. It covers
 * lookups of locations by parent id, of farmer groups by an id list and of members by several
 * fields, and that inserting a row again replaces it. Each test gets its own empty database,
 * closed after it.
 */
package app.farm;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.valtavik.kyazanga.models.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoQueriesTest {

    /**
     * JUnit builds a new instance for each test, so this runs per test and no rows carry over;
     * main-thread queries are allowed because the DAOs are called directly on the test thread.
     */
    private final AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
            .allowMainThreadQueries().build();

    @After
    public void close() {
        db.close();
    }

    @Test
    public void locationsAreFoundByTheirParentId() {
        County2 county = new County2();
        county.setId(1);
        // Parent ids are stored as text; the asserts below find them with int arguments, such as 5
        // for "5".
        county.setDistrictId("5");
        db.countyDao().insert(county);
        SubCounty2 subCounty = new SubCounty2();
        subCounty.setId(2);
        subCounty.setCounty("1");
        db.subCountyDao().insert(subCounty);
        Village village = new Village();
        village.setId(3);
        village.setSubCounty("2");
        db.villageDao().insert(village);

        assertEquals(1, db.countyDao().findByDistrict(5).get(0).getId());
        // A parent with no children gives an empty list.
        assertEquals(0, db.countyDao().findByDistrict(6).size());
        assertEquals(2, db.subCountyDao().findByCounty(1).get(0).getId());
        assertEquals(3, db.villageDao().findBySubCounty(2).get(0).getId());
    }

    @Test
    public void farmerGroupsAreFoundByTheirIds() {
        for (int id = 1; id <= 3; id++) {
            CountyRow group = new CountyRow();
            group.setId(id);
            db.farmerGroupDao().insert(group);
        }
        List<CountyRow> found = db.farmerGroupDao().findByIds(new String[] {"1", "3"});
        assertEquals(2, found.size());
        // Ids 1 and 3 of the three are found, with 3 second in the result.
        assertEquals(3, found.get(1).getId());
    }

    @Test
    public void membersAreFoundByCooperativeMemberIdServerIdAndCardRId() {
        Product member = new Product();
        member.setStatus("7");
        member.setTags("M-1");
        member.setCategoryId(42);
        member.setExtra("rid-9");
        // insert returns the new row id as a long; the asserts below check that memberDao and
        // productDao both reach this same row by different fields.
        int id = (int) db.memberDao().insert(member);

        assertEquals(1, db.memberDao().getByCooperative("7").size());
        assertEquals(0, db.memberDao().getByCooperative("8").size());
        assertEquals(id, db.memberDao().findByMemberId("M-1").getId());
        assertEquals(id, db.productDao().findByCategoryId(42).getId());
        assertEquals(id, db.productDao().findByRId("rid-9").getId());
    }

    @Test
    public void reinsertingAThematicAreaOrAMemberReplacesTheRow() {
        County area = new County();
        area.setId(4);
        area.setName("Soil");
        db.thematicAreaDao().insert(area);
        area.setName("Soil health");
        // Same id 4 again: the table keeps one row, now named Soil health.
        db.thematicAreaDao().insert(area);
        assertEquals(1, db.thematicAreaDao().getAll().size());
        assertEquals("Soil health", db.thematicAreaDao().getAll().get(0).getName());

        Product member = new Product();
        member.setCategoryId(42);
        db.productDao().insert(member);
        Product read = db.productDao().findByCategoryId(42);
        read.setExtra("rid-9");
        // The row read back carries its generated id, so this insert replaces it instead of adding
        // a second row.
        db.productDao().insert(read);
        assertEquals(1, db.productDao().getAll().size());
        assertEquals("rid-9", db.productDao().getAll().get(0).getExtra());
    }
}
