/*
 * Home screen: it makes the user pick a cooperative when none is stored, opens the registration,
 * training, collection and order screens, and runs a sync on demand. A sync posts the stored
 * username and password to a login endpoint through Volley. The reply handler writes the
 * cooperative, products, farmer groups and cooperative list into SessionPreferences, then hands
 * each location and group array to a sync method. Those methods parse their arrays on AsyncTasks
 * and write rows into the app database held in the static database field, which onCreate must set
 * before any of the static sync or save methods run.
 */
package com.valtavik.kyazanga.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Cooperative;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.service.ContentUpdate;
import com.valtavik.kyazanga.ui.member.MemberList;
import com.valtavik.kyazanga.ui.training.MainTrainingActivity;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;
import com.valtavik.kyazanga.ui.collection.CollectionListActivityktl;
import app.farm.County;
import app.farm.County2;
import app.farm.CountyRow;
import app.farm.District2;
import app.farm.SubCounty2;
import app.farm.Village;
import com.valtavik.kyazanga.ui.order.OrderListActivityktl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends MainActivityktl  {


    /**
     * Holds login details, the cooperative and synced lists; a sync reply that carries a
     * cooperative replaces it with an instance built around that cooperative, and every later call
     * uses the new one.
     */
    private SessionPreferences preferences;
    private static final String TAG = MainActivity.class.getSimpleName();
    Cooperative cooperative;
    AlertHelper alerts;
    ProgressDialog progressDialog;
    String token;
    /**
     * Set once in onCreate, so the sync button sees connectivity as it was when the screen was
     * created, not at the moment of the tap.
     */
    Boolean online = false;
    String userType;
    boolean isAdmin;

    private RequestQueue requestQueue;
    NetworkUtils networkUtil;

    TextView cooperativeText;
    TextView logoutText;
    Button changeCoopButton;

    RelativeLayout registrationLayout;
    RelativeLayout trainingLayout;
    RelativeLayout collectionLayout;
    RelativeLayout orderLayout;
    RelativeLayout syncLayout;

    // Database
    static AppDatabase database;

    /**
     * Handles request code 1, which both the first-run redirect and the change button use; only
     * RESULT_OK updates the screen. The toast shows the returned COOP extra, while the label is
     * re-read from the stored coop_name preference.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A cooperative was picked. Show it to the user.
                Toast.makeText(this, "You selected Coop: " + data.getStringExtra("COOP"), Toast.LENGTH_LONG).show();
                cooperativeText.setText(preferences.getStringPref("coop_name"));
            }
        }

    }



    /**
     * Builds the helpers, sends the user to the cooperative picker when no name is stored, wires
     * each tile to its screen and the sync tile to the login request, then starts the
     * ContentUpdate service. The label is first filled from the stored name and is refreshed by
     * onActivityResult once a cooperative is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences
        preferences = new SessionPreferences(this);

        // Database
        database = AppDatabase.getInstance(this);

        // Cooperative
        cooperative = new Cooperative();

        // Network
        networkUtil = new NetworkUtils();

        // Alerts
        alerts = new AlertHelper(this);

        // Are we online
        this.online = NetworkUtils.isOnline(this);


        // Progress
        progressDialog = new ProgressDialog(this);


        // An empty stored cooperative name means none has been picked yet; request code 1 brings
        // the choice back to onActivityResult.
        if(preferences.getStringPref("coop_name").isEmpty()){
            Intent intent =  new Intent(this, CooperativeActivity.class);
            startActivityForResult(intent, 1);
        }

        Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + preferences.getStringPref("user_farmer_groups"));

        cooperativeText = findViewById(R.id.txtCooperative);
        logoutText = findViewById(R.id.txtLogout);
        changeCoopButton  = findViewById(R.id.btnChangeCoop);
        cooperativeText.setText(preferences.getStringPref("coop_name"));

        //Register Widgets
        this.registrationLayout = findViewById(R.id.btnRegistration);
        this.trainingLayout = findViewById(R.id.btnTraining);
        this.collectionLayout = findViewById(R.id.btnCollection);
        this.orderLayout = findViewById(R.id.btnorder);
        this.syncLayout  = findViewById(R.id.btnsync);


        // Logout
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.logout();
            }
        });

        // Change Cooperative for users that are not cooperatives
        if(!preferences.getStringPref("user_type").equals("COOPERATIVE"))
             {
                 // Only users whose stored type is not COOPERATIVE get the change button; for a
                 // COOPERATIVE user it keeps the visibility given by the layout.
                 changeCoopButton.setVisibility(View.VISIBLE);
                 changeCoopButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         Intent intent =  new Intent(MainActivity.this, CooperativeActivity.class);
                         startActivityForResult(intent, 1);
                     }
                 });
        }

        // Registration
        registrationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent =  new Intent(MainActivity.this, MemberList.class);
               startActivity(intent);
            }
        });

        // Training
        trainingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent =  new Intent(MainActivity.this, MainTrainingActivity.class);
               startActivity(intent);
            }
        });

        // Collection
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent =  new Intent(MainActivity.this, CollectionListActivityktl.class);
               startActivity(intent);
            }
        });

        // Order
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent =  new Intent(MainActivity.this, OrderListActivityktl.class);
               startActivity(intent);
            }
        });

        syncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With online false from onCreate the tap only shows an alert and sends nothing.
                if(!online){
                    alerts.showAlert("Internet Connection", "Internet is Required!");
                }else{
                    // One request queue serves every tap.
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(MainActivity.this);
                    JSONObject jsonobj = new JSONObject();

                    // The request body carries the stored username and password as two plain JSON
                    // fields.
                    try {
                        String username = preferences.getStringPref("username");
                        String password = preferences.getStringPref("password");

                        // With no stored username there is nothing to sync: log out instead.
                        if(username.isEmpty()){
                            preferences.logout();
                            return;
                        }
                        jsonobj.put("username", username);
                        jsonobj.put("password", password);
                    }catch(JSONException jsonException){
                        // If a put fails the request is still queued, carrying whatever fields
                        // were added before the failure.
                        jsonException.printStackTrace();
                    }

                    // createLoginRequest shows the progress dialog while building the request, so
                    // the dialog is up before the request is queued; each reply path dismisses it.
                    requestQueue.add(createLoginRequest(jsonobj));

                }
            }
        });

        // Start the Get Updates Service
        Intent dataService = new Intent(this, ContentUpdate.class);
        // Runs on every onCreate, so a recreated activity starts the service again.
        startService(dataService);
    }

    /* Login Request */
    private JsonObjectRequest createLoginRequest(JSONObject jsonBody) {
        // Builds, but does not queue, a POST of the given body with a JSON Content-Type header;
        // the caller adds it to the queue. The success listener, the error listener and the JSON
        // failure path each dismiss the dialog shown here.
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        final String baseUrl = "https://sync.example";
        // URL, Listener, Error Listener
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST , baseUrl + "/endpoint/login/", jsonBody, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Parse the returned JSON

                    Log.v(TAG, "Response received");

                    // A reply with a status field is handled as OK or ERROR; one without it is
                    // read as field-by-field error messages in the else branch.
                    if(response.has("status")){
                        String status = response.getString("status");
                        if(status.equals("OK"))
                        {
                            // Product and Variation
                            String produce;
                            String variation;
                            String variationPrice;
                            String district;
                            String subCounty;
                            String thematicArea;
                            String county;
                            String village;
                            String cooperatives;

                            Log.v(TAG, "AAAAAAA" + response.isNull("cooperative"));
                            // isNull is true for both a missing and a null cooperative, and either
                            // case leaves the stored cooperative and the current preferences
                            // instance as they were.
                            if(!response.isNull("cooperative")){
                                JSONObject coopJSON = response.getJSONObject("cooperative");

                                // Register the cooperative
                                cooperative = readCooperative(coopJSON);
                                // From here on the preferences field is this new instance, so the
                                // saves below go through it.
                                preferences = new SessionPreferences(MainActivity.this, cooperative);
                                preferences.saveCooperative();
                            }

                            // Each getString and getJSONObject below throws when its key is
                            // missing, and the catch then shows the generic error and returns. All
                            // reads up to farmer_group come before any save but after
                            // saveCooperative, and user_farmer_groups is read only after
                            // saveProducts, so a reply missing it leaves the products saved.
                            produce = response.getString("product");
                            variation = response.getString("variation");
                            variationPrice = response.getString("variation_price");
                            district = response.getString("district");
                            subCounty = response.getString("sub_county");
                            thematicArea = response.getString("thematic_area");
                            county = response.getString("county");
                            village = response.getString("village");
                            token = response.getString("token");
                            cooperatives = response.getString("cooperatives");
                            JSONObject userData = response.getJSONObject("user");
                            // User type, admin flag and token are kept only in this activity's
                            // fields; none is written to preferences here.
                            userType = userData.getString("user_type");
                            isAdmin = userData.getBoolean("is_admin");

                            Log.v(TAG, "Produce: " + produce + "Variation and pricing: " + variation);

                            String farmerGroups = response.getString("farmer_group");

                            Log.v(TAG, "farmer_group: " + farmerGroups);

                            // Products, variations and prices are stored as the texts getString
                            // returned, not as parsed lists.
                            preferences.saveProducts(produce, variation, variationPrice);

                            // The user's own farmer groups go to preferences, while the full
                            // farmer_group list is written to the database below.
                            String userFarmerGroups = userData.getString("user_farmer_groups");
                            preferences.saveFarmerGroups(userFarmerGroups);
                            preferences.saveCooperatives(cooperatives);

                            // Each sync call only starts an AsyncTask and returns at once. Started
                            // with execute(), the tasks run one after another in this order,
                            // farmer groups first and thematic areas last, off the main thread.
                            MainActivity.syncFarmerGroups(farmerGroups);
                            MainActivity.this.syncDistricts(district);
                            MainActivity.syncCounties(county);
                            MainActivity.syncSubCounties(subCounty);
                            MainActivity.syncVillages(village);
                            MainActivity.this.syncThematicAreas(thematicArea);

                        }
                        // A status other than "OK" or "ERROR" shows no message of its own.
                        if(status.equals("ERROR"))
                        {
                            // Show message to user
                            alerts.showAlert("Error", response.getString("response"));
                        }
                    }else{
                        // Sorry, an error occured

                            String key;
                            // Each key's value becomes one line, so a reply of
                            // {"username":["Required"],"password":["Required"]} shows Required on
                            // two lines.
                            Iterator<String> iter = response.keys();
                            StringBuffer error_msg = new StringBuffer();
                            while (iter.hasNext()){
                                key = iter.next();
                                try {
                                    Object value = response.get(key);
                                    String point = value.toString();

                                    // This drops the brackets and quotes around a list. For example, a
                                    // text of ["Bad password"] becomes Bad password.
                                    String sliced_point = point.replaceAll("^\\[\"|\"\\]$", "");

                                    error_msg.append(sliced_point);
                                    error_msg.append("\r\n");

                                    Log.v(TAG, "" + sliced_point);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                       alerts.showAlert("Error", error_msg.toString());

                    }

                }catch(JSONException e){
                    e.printStackTrace();
                    // A reply missing a field the sync reads is no completed sync.
                    progressDialog.dismiss();
                    alerts.showAlert("Error", "Sorry, there seem to be a problem. Try again later");
                    return;
                }
                // This is reached after both branches; only an OK reply completes the sync.
                progressDialog.dismiss();
                // optString does not throw for a missing status; any value other than OK skips
                // this alert. It appears once the sync tasks are started, while their database
                // writes may still be running.
                if (response.optString("status").equals("OK")) alerts.showAlert("", "Sync Completed.");
            }


        }, new Response.ErrorListener() {
            // Error Handling
            // Log the error message
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                progressDialog.dismiss();
                // The cause goes only to the log; the user sees a short generic toast.
                Log.v(TAG, "Error----" + error);
                Toast.makeText(MainActivity.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json");

                return headers;
            }
        };

        // Each attempt waits 50000 ms to start with, and up to 5 retries follow. Volley adds the
        // timeout times the multiplier on each retry, so with 1.0 the wait doubles: 50 s, 100 s,
        // 200 s, 400 s, 800 s, then 1600 s over at most six attempts.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1.0f));
        System.out.print(loginRequest);
        return loginRequest;
    }

    /**
     * Fills the existing cooperative field from the reply's name, id and code and returns that
     * same object. A missing key throws before the later setters run, leaving the earlier values
     * already set.
     */
    private Cooperative readCooperative(JSONObject coopJSON) throws JSONException {
        cooperative.setName(coopJSON.getString("name"));
        cooperative.setId(coopJSON.getString("id"));
        cooperative.setCode(coopJSON.getString("code"));

        return cooperative;
    }

    /**
     * Parses a JSON array of counties on a background thread and updates each row whose id is
     * already stored, inserting it otherwise. execute() passes no params, so the array text comes
     * from the captured userData. A parse error stops the loop but keeps the rows already written,
     * and the task returns true either way.
     */
    public static void syncCounties(String userData) {
        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    // Text that is not a JSON array throws here, so nothing is stored for this
                    // list.
                    JSONArray countyArray = new JSONArray(userData);

                    for (int i = 0; i < countyArray.length(); i++) {
                        JSONObject countyJSON = countyArray.getJSONObject(i);
                        System.out.println(countyJSON);
                        // Save the county data
                        County2 county = new County2();
                        county.setName(countyJSON.getString("name"));
                        county.setDistrictId(countyJSON.getString("district"));
                        county.setId(countyJSON.getInt("id"));

                        System.out.println(county);

                        // Call a database check to avoid duplicates
                        County2 dbCounty = database.countyDao().findById(countyJSON.getInt("id"));
                        // findById picks update or insert, so a repeated sync refreshes a county
                        // rather than adding it again.
                        if (dbCounty != null) {
                            // update the data
                            database.countyDao().update(county);
                        } else {
                            MainActivity.saveCounty(county);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();
    }

    /**
     * Same update-or-insert pass by id as syncCounties, for farmer groups stored as CountyRow
     * entries with name, cooperative and id.
     */
    public static void syncFarmerGroups(String userData) {

        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    JSONArray farmerGroupArray = new JSONArray(userData);

                    for (int i = 0; i < farmerGroupArray.length(); i++) {
                        JSONObject farmerGroupJSON = farmerGroupArray.getJSONObject(i);
                        System.out.println(farmerGroupJSON);
                        // Save the farmer group data
                        CountyRow farmerGroup = new CountyRow();
                        farmerGroup.setName(farmerGroupJSON.getString("name"));
                        farmerGroup.setCooperative(farmerGroupJSON.getString("cooperative"));
                        farmerGroup.setId(farmerGroupJSON.getInt("id"));

                        System.out.println(farmerGroup);

                        // Call a database check to avoid duplicates
                        CountyRow dbFarmerGroup = database.farmerGroupDao().findById(farmerGroupJSON.getInt("id"));
                        if (dbFarmerGroup != null) {
                            // update the data
                            database.farmerGroupDao().update(farmerGroup);
                        } else {
                            MainActivity.saveFarmerGroup(farmerGroup);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();

    }

    /**
     * Updates or inserts sub counties by id as syncCounties does, keeping each row's county as
     * given in the reply.
     */
    public static void syncSubCounties(String userData) {

        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    JSONArray subCountyArray = new JSONArray(userData);

                    for (int i = 0; i < subCountyArray.length(); i++) {
                        JSONObject subCountyJSON = subCountyArray.getJSONObject(i);
                        System.out.println(subCountyJSON);
                        // Save the sub county data
                        SubCounty2 subCounty = new SubCounty2();
                        subCounty.setName(subCountyJSON.getString("name"));
                        subCounty.setCounty(subCountyJSON.getString("county"));
                        subCounty.setId(subCountyJSON.getInt("id"));

                        System.out.println(subCounty);

                        // Call a database check to avoid duplicates
                        SubCounty2 dbSubCounty = database.subCountyDao().findById(subCountyJSON.getInt("id"));
                        if (dbSubCounty != null) {
                            // update the data
                            database.subCountyDao().update(subCounty);
                        } else {
                            MainActivity.saveSubCounty(subCounty);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();

    }

    /**
     * Updates or inserts villages by id; each row keeps its parish and the sub county read from
     * the parish__sub_county field.
     */
    public static void syncVillages(String userData) {

        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    JSONArray villageArray = new JSONArray(userData);

                    for (int i = 0; i < villageArray.length(); i++) {
                        JSONObject villageJSON = villageArray.getJSONObject(i);
                        System.out.println(villageJSON);
                        // Save the village data
                        Village village = new Village();
                        village.setName(villageJSON.getString("name"));
                        village.setSubCounty(villageJSON.getString("parish__sub_county"));
                        village.setParish(villageJSON.getString("parish"));
                        village.setId(villageJSON.getInt("id"));

                        System.out.println(village);

                        // Call a database check to avoid duplicates
                        Village dbVillage = database.villageDao().findById(villageJSON.getInt("id"));
                        if (dbVillage != null) {
                            // update the data
                            database.villageDao().update(village);
                        } else {
                            MainActivity.saveVillage(village);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();

    }

    /**
     * Unlike the other sync methods, inserts every thematic area with no lookup by id, so how a
     * repeated id is handled rests on the thematic area DAO's insert. Each row is a County holding
     * only a name and id.
     */
    public void syncThematicAreas(String userData) {

        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    JSONArray thematicAreaArray = new JSONArray(userData);

                    for (int i = 0; i < thematicAreaArray.length(); i++) {
                        JSONObject thematicAreaJSON = thematicAreaArray.getJSONObject(i);
                        System.out.println("Syncing Thematic" + thematicAreaJSON.getString("thematic_area"));
                        // Save the thematic area data
                        County thematicArea = new County();
                        thematicArea.setName(thematicAreaJSON.getString("thematic_area"));
                        thematicArea.setId(thematicAreaJSON.getInt("id"));

                        database.thematicAreaDao().insert(thematicArea);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();

    }

    /**
     * The save helpers insert the given object and return it unchanged; they run on the sync
     * tasks' background threads and use the static database field.
     */
    private static County2 saveCounty(County2 county) {
        // Save a county
        database.countyDao().insert(county);

        return county;
    }

    private static District2 saveDistrict(District2 district) {
        // Save a district
        database.districtDao().insert(district);

        return district;
    }

    private static SubCounty2 saveSubCounty(SubCounty2 subCounty) {
        // Save a Sub County
        database.subCountyDao().insert(subCounty);

        return subCounty;
    }

    private static Village saveVillage(Village village) {
        // Save a village
        database.villageDao().insert(village);

        return village;
    }

    private static CountyRow saveFarmerGroup(CountyRow farmerGroup) {
        // Save a farmer group
        database.farmerGroupDao().insert(farmerGroup);

        return farmerGroup;
    }

    /* Save Location Data */
    public void syncDistricts(String userData) {

        // Instance method because it touches progressDialog: it changes the dialog's text, then
        // updates or inserts districts by id on a background task like syncCounties. The reply
        // handler dismisses the dialog right after starting the tasks.
        progressDialog.setMessage("Initializing..Please wait");

        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    JSONArray districtArray = new JSONArray(userData);

                    for (int i = 0; i < districtArray.length(); i++) {
                        JSONObject districtJSON = districtArray.getJSONObject(i);
                        // Save the district data
                        District2 district = new District2();
                        district.setName(districtJSON.getString("name"));
                        district.setId(districtJSON.getInt("id"));

                        // Call a database check to avoid duplicates
                        District2 dbDistrict = database.districtDao().findById(districtJSON.getInt("id"));
                        if (dbDistrict != null) {
                            // update the data
                            database.districtDao().update(district);
                        } else {
                            MainActivity.saveDistrict(district);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; true is returned for every item, so none falls
        // through to default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
