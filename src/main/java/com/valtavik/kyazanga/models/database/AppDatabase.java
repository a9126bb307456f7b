/*
 * Room database over thirteen entity tables, opened once per process through getInstance. On first
 * use it builds the "kyazanga.db" file, and every later call returns that same instance. Room's
 * generated subclass implements each abstract DAO getter. memberDao is an alias for productDao, so
 * members are stored in the Product table.
 */
package com.valtavik.kyazanga.models.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.farm.AgentDao;
import app.farm.AgentRecord;
import app.farm.CardNumber;
import app.farm.CardNumberDao;
import app.farm.Category;
import app.farm.CategoryDao;
import app.farm.County;
import app.farm.County2;
import app.farm.CountyDao;
import app.farm.CountyRow;
import app.farm.District2;
import app.farm.DistrictDao;
import app.farm.FarmerGroupDao;
import app.farm.Item2;
import app.farm.ItemDao;
import app.farm.Product;
import app.farm.ProductDao;
import app.farm.SubCounty2;
import app.farm.SubCountyDao;
import app.farm.Supplier;
import app.farm.SupplierDao;
import app.farm.ThematicAreaDao;
import app.farm.Unit2;
import app.farm.UnitDao;
import app.farm.Village;
import app.farm.VillageDao;

/**
 * The app's local database. The screens query it on the main thread, so main-thread queries are allowed.
 */
@Database(entities = {District2.class, County2.class, SubCounty2.class, Village.class, CountyRow.class, County.class,
        Category.class, Supplier.class, Item2.class, Unit2.class, AgentRecord.class, CardNumber.class, Product.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile so that a thread reading it outside the lock sees a fully built instance, which the
    // double check below depends on.
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        // The first check skips the lock once the database exists. The second check, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Built from the application context, so the singleton does not hold on to the
                    // caller's activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "kyazanga.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract DistrictDao districtDao();

    public abstract CountyDao countyDao();

    public abstract SubCountyDao subCountyDao();

    public abstract VillageDao villageDao();

    public abstract FarmerGroupDao farmerGroupDao();

    public abstract ThematicAreaDao thematicAreaDao();

    public abstract CategoryDao categoryDao();

    public abstract SupplierDao supplierDao();

    public abstract ItemDao itemDao();

    public abstract UnitDao unitDao();

    public abstract AgentDao agentDao();

    public abstract CardNumberDao cardNumberDao();

    /** The member table, under the name the member screens use. */
    public ProductDao memberDao() {
        // Delegates to productDao, so memberDao and productDao reach the same Product table
        // through the same DAO.
        return productDao();
    }

    public abstract ProductDao productDao();
}
