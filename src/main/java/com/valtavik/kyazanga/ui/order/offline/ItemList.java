/*
 * Lists the items stored in the local database, opens an item dialog on tap, and opens the cart
 * from the checkout text. The sale button POSTs a product-list request through Volley. On an OK
 * reply the units, items, suppliers and categories arrays are each handed as text to their own
 * AsyncTask, which upserts rows by id. The tasks reach this activity's database and private save
 * methods only through the static helpers, and the item task calls showItems when it finishes so
 * the list shows the new rows.
 */
package com.valtavik.kyazanga.ui.order.offline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.ItemAdapter;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import java.util.Iterator;
import java.util.List;

import kotlin.NotImplementedError;

import app.farm.CategoryDao;
import app.farm.Category;
import app.farm.Item2;
import app.farm.ItemDao;
import app.farm.Supplier;
import app.farm.SupplierDao;
import app.farm.Unit2;
import app.farm.UnitDao;

import dialogs.ItemDialog;

import org.json.JSONException;
import org.json.JSONObject;

import cart.CartItem;

import unnamed.ItemViewModel;

public final class ItemList extends AppCompatActivity implements
        ItemAdapter.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set once in onCreate; the sync tasks read it from their background threads through
     * getDatabase.
     */
    private AppDatabase appDatabase;
    private NetworkUtils networkUtils;
    private SessionPreferences sessionPrefs;

    private ItemAdapter itemAdapter;

    private RecyclerView recyclerView;

    private ItemViewModel viewModel;
    private TextView textCheckOut;
    private boolean online;

    private String coopId,TAG = ItemList.class.getSimpleName();
    /**
     * Shown when a sync request is built and dismissed by each listener path.
     */
    private ProgressDialog progressDialog;
    private AlertHelper alertHelper, syncAlert;
    private RequestQueue requestQueue;

    /**
     * Static bridges for the sync tasks, which hold only an ItemList reference; each forwards to
     * the matching private save method and returns its argument.
     */
    public static Category addCategory(ItemList list, Category category) {
        return list.saveCategory(category);
    }

    public static Item2 addItem(ItemList list, Item2 item) {
        return list.saveItem(item);
    }

    public static Supplier addSupplier(ItemList list, Supplier supplier) {
        return list.saveSupplier(supplier);
    }

    public static Unit2 addUnit(ItemList list, Unit2 unit) {
        return list.saveUnit(unit);
    }

    /**
     * Null until onCreate has run; each caller in the sync tasks checks for that.
     */
    public static AppDatabase getDatabase(ItemList list) {
        return list.appDatabase;
    }

    /**
     * Builds a new adapter over a fresh getAll read instead of updating the old one; it touches
     * the RecyclerView, so it is called from ItemSyncTask.onPostExecute on the main thread.
     */
    public static void showItems(ItemList list) {
        list.itemAdapter = new ItemAdapter(list, list.appDatabase.itemDao().getAll(), list);
        list.recyclerView.setAdapter(list.itemAdapter);
    }

    /**
     * Inserts only when both the database and its DAO exist; the same object comes back either
     * way, so the return value doesn't show whether a row was written. saveItem, saveSupplier and
     * saveUnit follow the same pattern.
     */
    private Category saveCategory(Category category) {
        if (this.appDatabase != null)
        {
            CategoryDao  catDao = this.appDatabase.categoryDao();
            if (catDao != null)
                catDao.insert(category);
        }
        return category;
    }

    private Item2 saveItem(Item2 item) {
        if (this.appDatabase != null)
        {
            ItemDao itemDao = this.appDatabase.itemDao();
            if (itemDao != null)
                itemDao.insert(item);
        }
        return item;
    }

    private Supplier saveSupplier(Supplier supplier) {
        if (this.appDatabase != null)
        {
            SupplierDao supDao = this.appDatabase.supplierDao();
            if (supDao != null)
                supDao.insert(supplier);
        }
        return supplier;
    }

    private Unit2 saveUnit(Unit2 unit) {
        if (this.appDatabase != null)
        {
            UnitDao unitDao = this.appDatabase.unitDao();
            if (unitDao != null)
                unitDao.insert(unit);
        }
        return unit;
    }

    /**
     * The dialog is shown while the request is built, before it is queued; the success,
     * parse-failure and error paths each dismiss it.
     */
    private JsonObjectRequest createSyncRequest() {
        if (progressDialog != null) {
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        ProductListRequest request = new ProductListRequest(
                response -> {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    try {
                        // Three cases: status OK starts the sync, status ERROR shows the server's
                        // "response" text, and a reply with no status key is shown as a list of
                        // its values; any other status shows nothing.
                        if (response.has("status")) {
                            String status = response.getString("status");
                            if ("OK".equals(status)) {
                                Log.v(TAG, "AAAAAAA" + response);
                                JSONObject body = response.getJSONObject("response");

                                // All four values are read before any task starts, so a missing
                                // key throws into the catch below and nothing is synced. getString
                                // returns an array as its JSON text, which each task parses again.
                                String units = body.getString("units");
                                String items = body.getString("items");
                                String suppliers = body.getString("suppliers");
                                String categories = body.getString("categories");
                                // execute() queues on AsyncTask's serial executor, so the tasks
                                // run one at a time in this order; the list refresh comes after
                                // the item task, not after the last one.
                                syncUnits(units);
                                syncItems(items);
                                syncSuppliers(suppliers);
                                syncCategories(categories);
                            } else if ("ERROR".equals(status)) {
                                if (syncAlert != null)
                                    syncAlert.show("Error", response.getString("response"));
                            }
                        } else {
                            // join the unquoted values of all keys, one per line
                            KeyUnquoter unquoter = new KeyUnquoter(response);
                            Iterator<String> keys = response.keys();
                            StringBuilder err = new StringBuilder();
                            int count = 0;
                            while (keys.hasNext()) {
                                // The separator goes before each value but the first, so two
                                // values x and y give "x\r\ny".
                                if (++count > 1)
                                    err.append("\r\n");
                                // KeyUnquoter drops two characters from each end of the value's
                                // text, so ["abc"] becomes abc.
                                err.append(unquoter.invoke(keys.next()));
                            }
                            if (syncAlert != null)
                                syncAlert.show("Error", err.toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        if (syncAlert != null)
                            syncAlert.show("", "Error occurred when syncing, Contact Admin.");
                    }
                }, error -> {
            // Reached on a network failure, a timeout after the retries, an HTTP error status, or
            // a reply that isn't a JSON object.
            if (progressDialog != null)
                progressDialog.dismiss();
            Log.v(TAG, "Error----" + error);
            Toast.makeText(this, "Sorry, there seems to be a problem. Try again later", Toast.LENGTH_SHORT).show();
        });
        // 50 s initial timeout, up to 5 retries, and a backoff multiplier of 1.0, so Volley
        // doubles the timeout on each retry: 50 s, 100 s, 200 s and so on.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1.0F));
        System.out.print(request);
        return request;
    }

    /**
     * Each call builds a new task, as an AsyncTask instance can be executed only once.
     */
    public void syncCategories(String json){
        new CategorySyncTask(json, this).execute();
    }
    public void syncItems(String json){
        new ItemSyncTask(json, this).execute();
    }
    public void syncSuppliers(String json){
        new SupplierSyncTask(json, this).execute();
    }
    public void syncUnits(String json){
        new UnitSyncTask(json, this).execute();
    }

    @Override
    public void onItemClick(Item2 item) {
        // The dialog gets the shared cart view model, so anything it adds shows in the cart screen.
        ItemDialog itemDialog = new ItemDialog(this, viewModel);
        itemDialog.show(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_list);
        appDatabase = AppDatabase.getInstance(this);

        alertHelper = new AlertHelper(this, this);
        networkUtils = new NetworkUtils();
        this.online = NetworkUtils.isOnline(this);
        // Use SessionPreferences
        this.sessionPrefs = new SessionPreferences(this);

        this.coopId = sessionPrefs.getStringPref("coop_id");

        progressDialog = new ProgressDialog(this);
        syncAlert = new AlertHelper(this, this);
        // ViewModelProvider returns one instance per store owner and class, so ItemList and
        // ShoppingCartActivity get the same view model from ItemViewModel.SHARED.
        viewModel = new ViewModelProvider(ItemViewModel.SHARED).get(ItemViewModel.class);
        // Rows are read here, and again by showItems once a sync has stored the items.
        List<Item2> items = appDatabase.itemDao().getAll();
        textCheckOut = findViewById(R.id.textCheckOut);
        // Initialize RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter = new ItemAdapter(this, items, this);
        recyclerView.setAdapter(itemAdapter);

        ImageView btnSale = findViewById(R.id.btnSaleProducts);

        // Each tap makes a new request queue and a new request, so repeated taps can send
        // overlapping syncs.
        btnSale.setOnClickListener(v -> {
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(createSyncRequest());
        });

        textCheckOut.setOnClickListener(v -> {
            Intent intent = new Intent(ItemList.this,ShoppingCartActivity.class);
            startActivity(intent);
        });
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }
}
