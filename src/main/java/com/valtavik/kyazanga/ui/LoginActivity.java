/*
 * Runs the login screen: it checks the typed email and password, posts them as JSON to a login
 * service through Volley, and on an OK reply copies the returned reference data into session
 * preferences and the app database before closing. A progress dialog shown while the request is
 * built stays up through that whole chain and is dismissed on each ending path. On success,
 * syncLoginData parses the reply on a background task and starts one task per table. The
 * thematic-area task is started last, and its completion calls completeLogin, which stores the
 * token and finishes the activity. The static sync methods use the static database field, so
 * onCreate must have run first.
 */
package com.valtavik.kyazanga.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.farm.County;
import app.farm.County2;
import app.farm.CountyRow;
import app.farm.District2;
import app.farm.Category;
import app.farm.Item2;
import app.farm.SubCounty2;
import app.farm.Supplier;
import app.farm.Village;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DEMO_ACCOUNTS = new String[]{
            "foo@example.com:hello",
            "bar@example.com:world"
    };


    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    /**
     * One dialog serves the request, the reply and the sync. createLoginRequest shows it; the
     * error listener, a non-OK reply, a sync parse failure or completeLogin dismisses it.
     */
    ProgressDialog mProgressDialog;

    private static final String TAG = LoginActivity.class.getSimpleName();
  
    NetworkUtils networkUtils;

    Cooperative cooperative;

    /**
     * Read once in onCreate and read again on each login attempt.
     */
    Boolean hasNetwork = false;
    AlertHelper dialogHelper;

    /**
     * Written on the background thread in syncLoginData and read by completeLogin on the UI thread
     * once the thematic-area task has finished.
     */
    String token;

    /**
     * Replaced in syncLoginData when the reply carries a cooperative, so later saves and
     * completeLogin go through the new instance.
     */
    private SessionPreferences sessionManager;

    /**
     * Captured on each attempt, so handleLoginResponse saves the values that were actually sent,
     * not whatever is in the fields when the reply arrives.
     */
    String email;
    String password;
    /**
     * Filled from the reply's "user" object and passed to createLoginSession in completeLogin.
     */
    Integer userId;
    String userType;
    boolean isAdmin;

    /**
     * Static so the static sync and store helpers can reach it; it stays null until some
     * instance's onCreate has run.
     */
    static AppDatabase database;

    /**
     * Created lazily on the first attempt that gets past validation and the network check, then
     * reused for later attempts.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the helpers and wires both the keyboard action and the sign-in button to
     * attemptLogin, so the two paths behave alike.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        database = AppDatabase.getInstance(this);

        cooperative = new Cooperative();
        sessionManager = new SessionPreferences(this);
        sessionManager.checkLogin();
        networkUtils = new NetworkUtils();
        dialogHelper = new AlertHelper(this);
        hasNetwork = NetworkUtils.isNetworkAvailable(this);
        mProgressDialog = new ProgressDialog(this);
        // Set up the login form.
        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id delivered for the Enter key, so pressing Enter on the
                // password field submits just like the Done action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Connectivity may change after onCreate, so it is checked again here rather than trusting
        // the value from startup.
        hasNetwork= NetworkUtils.isNetworkAvailable(this);

        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // Each failed check overwrites focusView, so the last failing check decides which
            // field gets focus.
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that an email address was entered.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        // Trace with both fields empty: the email check sets focus to the email field, then this
        // check moves it to the password field, so the password field is focused.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
         if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
             // The offline case returns before a queue is made or the dialog is shown, so there is
             // nothing to dismiss.
             if (!hasNetwork) {
                 dialogHelper.showAlert("Internet Connection", "Internet is Required!");
                 return;
             }
            // Create Volley RequestQueue
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            // Create JSON object to make POST Request
            JSONObject postParam = new JSONObject();
            // The body sent is {"username": email, "password": password}; the email text goes
            // under the "username" key.
            try {
                postParam.put("username", email);
                postParam.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
             // Making the volley post request.
            requestQueue.add(createLoginRequest(postParam));
        }
    }

    /**
     * Accepts any non-empty string; a one-character password passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    /**
     * Showing the dialog is a side effect of building the request, so the caller must queue the
     * request it returns, or nothing will ever dismiss the dialog.
     */
    private JsonObjectRequest createLoginRequest(JSONObject postParam) {
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.show();

        // Volley delivers both listeners on the main thread, so handleLoginResponse and the error
        // toast can touch views directly.
        JsonObjectRequest jsonRequestLogin = new JsonObjectRequest(Request.Method.POST, "https://service.example/endpoint/login/", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleLoginResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and non-2xx replies all end here after the retries
                // run out, and each gets the same generic toast.
                mProgressDialog.dismiss();
                Log.v(TAG, "Error----" + error);
                Toast.makeText(LoginActivity.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Overriding getHeaders sends an explicit JSON Content-Type header along with the
            // posted body.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Starts with a 50 000 ms timeout and allows 5 retries after the first try. With
        // multiplier 1, Volley doubles the timeout on each retry (50 s, 100 s, 200 s...), so a
        // dead server keeps the dialog up for a long time.
        jsonRequestLogin.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1));
        System.out.print(jsonRequestLogin);

        return jsonRequestLogin;
    }


    /**
     * Picks the outcome from the "status" key: OK starts the sync, ERROR shows the service's
     * message, and a reply with no status is treated as a map of field errors.
     */
    private void handleLoginResponse(JSONObject response) {
        try {
            // This runs before the status is read, so the typed email and password are stored for
            // ERROR and field-error replies too.
            sessionManager.saveCredentials(email, password);
            // The response carries the session token, so its body is not logged.
            Log.v(TAG, "Response received");
            String status = null;
            if (response.has("status")) {
                status = response.getString("status");
                // On OK the dialog is left showing; completeLogin or a failed parse in
                // syncLoginData dismisses it later.
                if (status.equals("OK")) {
                    Log.v(TAG, "AAAAAAA" + response.isNull("cooperative"));
                    syncLoginData(response);
                }
                // The message shown comes from the reply's "response" field; if that key is
                // missing, the outer catch swallows the JSONException and the dialog stays up.
                if (status.equals("ERROR")) {
                    String message = response.getString("response");
                    dialogHelper.showAlert("Error", message);
                }
                // Covers ERROR and any other status string, so only an OK reply keeps the dialog
                // open.
                if (!status.equals("OK")) {
                    mProgressDialog.dismiss();
                }
            } else {
                // With no status key, every top-level value is treated as an error message, and
                // they are shown in one alert, one per line.
                mProgressDialog.dismiss();
                Iterator iter = response.keys();
                StringBuffer listOfErrors = new StringBuffer();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    try {
                        // Strip the surrounding brackets and quotes from each error value.
                        String string_value = response.get(key).toString();
                        // Strips a leading [" and a trailing "]. A value ["This field is
                        // required."] becomes This field is required. A plain string value has no
                        // brackets and passes through unchanged.
                        string_value = string_value.replaceAll("^\\[\"|\"\\]$", "");
                        listOfErrors.append(string_value);
                        listOfErrors.append("\r\n");
                        Log.v(TAG, "" + string_value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                            }
                        }
                        dialogHelper.showAlert("Error", listOfErrors.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background task because it writes preferences and starts the database sync. Any
     * missing key throws, and that skips every later save and every table task, so completeLogin
     * never runs.
     */
    private void syncLoginData(JSONObject response) {
        new AsyncTask<JSONObject, Void, Void>() {
            @Override
            protected Void doInBackground(JSONObject... jsonObjects) {
                JSONObject response1 = jsonObjects[0];
                try {
                    // The cooperative is optional. When it is null, the shared cooperative field
                    // and sessionManager keep their earlier values.
                    if (!response.isNull("cooperative")) {
                        JSONObject cooperativeObj = response.getJSONObject("cooperative");
                        cooperative = parseCooperative(cooperativeObj);
                        // Built with the parsed cooperative so saveCooperative has it to store.
                        // This new instance also receives the product, farmer-group and
                        // cooperative saves below.
                        sessionManager = new SessionPreferences(LoginActivity.this, cooperative);
                        sessionManager.saveCooperative();
                    }

                    // Each table is read as a raw string and handed to its sync method, which
                    // parses it again as a JSON array.
                    String products = response.getString("product");
                    String vp = response.getString("variation");
                    String variationPrice = response.getString("variation_price");
                    String districts = response.getString("district");
                    String sub_counties = response.getString("sub_county");
                    String thematic = response.getString("thematic_area");
                    String counties = response.getString("county");
                    String villages = response.getString("village");
                    String farmer_groups = response.getString("farmer_group");
                    token = response.getString("token");
                    String cooperatives = response.getString("cooperatives");
                    String items = response.getString("items");
                    String categories = response.getString("categories");
                    String suppliers = response.getString("suppliers");

                    // save user details
                    JSONObject userObject = response.getJSONObject("user");
                    // userId, userType and isAdmin stay in fields until completeLogin hands them
                    // to createLoginSession.
                    userId = userObject.getInt("id");
                    userType = userObject.getString("user_type");
                    isAdmin = userObject.getBoolean("is_admin");

                    Log.v(TAG, "User ID: " + userId);

                    Log.v(TAG, "Produce: " + products + "Variation and pricing: " + vp);
                    // save products and variations
                    sessionManager.saveProducts(products, vp, variationPrice);

                    //save user farmer groups
                    String farmerGroups = userObject.getString("user_farmer_groups");

                    //saveFarmersGroups
                    sessionManager.saveFarmerGroups(farmerGroups);

                    // save user cooperatives
                    sessionManager.saveCooperatives(cooperatives);

                    //Sqlite sync
                    syncDistricts(districts);
                    syncCounties(counties);
                    syncFarmerGroups(farmer_groups);
                    syncSubCounties(sub_counties);
                    syncVillages(villages);
                    syncItems(items);
                    syncCategories(categories);
                    syncSuppliers(suppliers);
                    // execute() queues tasks on AsyncTask's default serial executor. Each table
                    // task therefore runs after the ones started before it, and starting the
                    // thematic-area task last makes completeLogin run only after every other table
                    // has been written.
                    syncThematicAreas(thematic);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This runs on the background thread, so the dismissal is posted to the UI
                    // thread. Without it the dialog would stay up with no way forward.
                    runOnUiThread(mProgressDialog::dismiss);
                }
                return null;
            }
        }.execute(response);
    }

    /**
     * Upserts districts by id. It also changes the dialog text, going through runOnUiThread
     * because it is called from syncLoginData's background thread.
     */
    public void syncDistricts(String respo) {
        runOnUiThread(() -> mProgressDialog.setMessage("Initializing..Please wait"));
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray districts = new JSONArray(respo);
                    for (int i = 0; i < districts.length(); i++) {
                        JSONObject jsonObject = districts.getJSONObject(i);
                        District2 district = new District2();
                        district.setName(jsonObject.getString("name"));
                        district.setId(jsonObject.getInt("id"));

                        // Looks up the id first, so a row already stored from an earlier login is
                        // updated in place rather than inserted again.
                        if (database.districtDao().findById(jsonObject.getInt("id")) != null) {
                            database.districtDao().update(district);
                        } else {
                            storeDistrict(district);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element stops the loop; rows written before it stay in the
                    // table.
                    e.printStackTrace();
                }
                // The result is always true and nothing reads it.
                return true;
            }
        }.execute();
    }

    /**
     * Kept static so the static sync tasks can call it. It returns the same object it was given.
     */
    private static District2 storeDistrict(District2 district) {
        database.districtDao().insert(district);
        return district;
    }

    /**
     * Unlike the other tables, thematic areas are only inserted, with no id lookup first. This
     * task also ends the login flow.
     */
    public void syncThematicAreas(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray thematicAreas = new JSONArray(response);
                    for (int i = 0; i < thematicAreas.length(); i++) {
                        JSONObject jsonObject = thematicAreas.getJSONObject(i);
                        System.out.println("Syncing Thematic" + jsonObject.getString("thematic_area"));
                        County thematic = new County();
                       thematic.setName(jsonObject.getString("thematic_area"));
                       thematic.setId(jsonObject.getInt("id"));
                       database.thematicAreaDao().insert(thematic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Runs on the UI thread even when parsing failed, because the catch lets
            // doInBackground return true, so login always completes once this task was started.
            @Override
            protected void onPostExecute(Boolean result) {
                completeLogin();
            }
        }.execute();
    }

    /**
     * Writes into the shared cooperative field and returns it rather than building a new object;
     * the id is kept as a string.
     */
    private Cooperative parseCooperative(JSONObject cooperativeJSON) throws JSONException {
        cooperative.setName(cooperativeJSON.getString("name"));
        cooperative.setId(cooperativeJSON.getString("id"));
        cooperative.setCode(cooperativeJSON.getString("code"));
        return cooperative;
    }


    /**
     * Stores the session from the fields filled by syncLoginData, then closes the screen. It must
     * run after those fields are set, which the task order in syncLoginData ensures.
     */
    private void completeLogin() {
        sessionManager.createLoginSession(token, userType, isAdmin, userId);
        //close the dialog
        mProgressDialog.dismiss();
        // Closing the activity ends the login screen once the session has been created.
        finish();
    }

    /**
     * Upserts villages by id, storing each village's parish and the value under
     * "parish__sub_county" as strings.
     */
    public static void syncVillages(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray villages = new JSONArray(response);
                    for (int i = 0; i < villages.length(); i++) {
                        JSONObject jsonObject = villages.getJSONObject(i);

                        System.out.println(jsonObject);
                        Village village = new Village();
                        village.setName(jsonObject.getString("name"));
                        village.setSubCounty(jsonObject.getString("parish__sub_county"));
                        village.setParish(jsonObject.getString("parish"));
                        village.setId(jsonObject.getInt("id"));

                        System.out.println(village);

                        if (database.villageDao().findById(jsonObject.getInt("id")) != null) {
                            database.villageDao().update(village);
                        } else {
                            storeVillage(village);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();
    }

    private static Village storeVillage(Village village) {
        database.villageDao().insert(village);
        return village;
    }


    /**
     * Upserts sub-counties by id, keeping the "county" value as a string on each row.
     */
    public static void syncSubCounties(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray sub_counties = new JSONArray(response);
                    for (int i = 0; i < sub_counties.length(); i++) {
                        JSONObject jsonObject = sub_counties.getJSONObject(i);

                        System.out.println(jsonObject);

                        SubCounty2 sub_county = new SubCounty2();
                        sub_county.setName(jsonObject.getString("name"));
                        sub_county.setCounty(jsonObject.getString("county"));
                        sub_county.setId(jsonObject.getInt("id"));

                        System.out.println(sub_county);


                        if (database.subCountyDao().findById(jsonObject.getInt("id")) != null) {
                            database.subCountyDao().update(sub_county);
                        } else {
                            storeSubCounty(sub_county);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();

    }

    private static SubCounty2 storeSubCounty(SubCounty2 sub_county) {
        database.subCountyDao().insert(sub_county);
        return sub_county;
    }

    /**
     * Upserts farmer groups by id into CountyRow rows, each keeping its name and its "cooperative"
     * value as a string.
     */
    public static void syncFarmerGroups(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray farmer_groups = new JSONArray(response);
                    for (int i = 0; i < farmer_groups.length(); i++) {
                        JSONObject jsonObject = farmer_groups.getJSONObject(i);

                        System.out.println(jsonObject);

                        CountyRow farmer_group = new CountyRow();
                        farmer_group.setName(jsonObject.getString("name"));
                        farmer_group.setCooperative(jsonObject.getString("cooperative"));
                        farmer_group.setId(jsonObject.getInt("id"));

                        System.out.println(farmer_group);


                        if (database.farmerGroupDao().findById(jsonObject.getInt("id")) != null) {
                            database.farmerGroupDao().update(farmer_group);
                        } else {
                            storeFarmerGroup(farmer_group);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();

    }

    private static CountyRow storeFarmerGroup(CountyRow farmer_group) {
        database.farmerGroupDao().insert(farmer_group);
        return farmer_group;
    }

    /**
     * Upserts counties by id; the "district" value is stored as a string through setDistrictId.
     */
    public static void syncCounties(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray counties = new JSONArray(response);
                    for (int i = 0; i < counties.length(); i++) {
                        JSONObject jsonObject = counties.getJSONObject(i);

                        System.out.println(jsonObject);

                        County2 county = new County2();
                        county.setName(jsonObject.getString("name"));
                        county.setDistrictId(jsonObject.getString("district"));
                        county.setId(jsonObject.getInt("id"));

                        System.out.println(county);


                        if (database.countyDao().findById(jsonObject.getInt("id")) != null) {
                            database.countyDao().update(county);
                        } else {
                            storeCounty(county);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();

    }

    private static County2 storeCounty(County2 county) {
        database.countyDao().insert(county);
        return county;
    }

    /**
     * Upserts items by id. Each item keeps only the ids of its nested category and supplier
     * objects, plus its name and price as strings.
     */
    public static void syncItems(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray items = new JSONArray(response);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jsonObject = items.getJSONObject(i);

                        System.out.println(jsonObject);

                        // getString also accepts a numeric id and turns it into text, so an id of
                        // 12 becomes "12" and then the Integer 12, both here and in setId below.
                        Item2 itemObj = database.itemDao().findById(Integer.valueOf(jsonObject.getString("id")));
                        Item2 item = new Item2();
                        item.setId(Integer.valueOf(jsonObject.getString("id")));
                        // category and supplier arrive as nested objects, and only their "id" is
                        // kept, so those tables are linked by id alone.
                        item.setCategory(jsonObject.getJSONObject("category").getInt("id"));
                        item.setName(jsonObject.getString("name"));
                        item.setPrice(jsonObject.getString("price"));
                        item.setSupplier(jsonObject.getJSONObject("supplier").getInt("id"));

                        System.out.println(item);


                        if (itemObj != null) {
                            database.itemDao().update(item);
                        } else {
                            storeItem(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();

    }

    private static Item2 storeItem(Item2 item) {
        database.itemDao().insert(item);
        return item;
    }

    /**
     * Upserts suppliers by id, keeping only the name; ids are parsed from strings the same way as
     * in syncItems.
     */
    public static void syncSuppliers(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray suppliers = new JSONArray(response);
                    for (int i = 0; i < suppliers.length(); i++) {
                        JSONObject jsonObject = suppliers.getJSONObject(i);

                        System.out.println(jsonObject);

                        Supplier supplierObj = database.supplierDao().findById(Integer.valueOf(jsonObject.getString("id")));
                        Supplier supplier = new Supplier();
                        supplier.setId(Integer.valueOf(jsonObject.getString("id")));
                        supplier.setName(jsonObject.getString("name"));

                        System.out.println(supplier);


                        if (supplierObj != null) {
                            database.supplierDao().update(supplier);
                        } else {
                            storeSupplier(supplier);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();

    }

    private static Supplier storeSupplier(Supplier supplier) {
        database.supplierDao().insert(supplier);
        return supplier;
    }

    /**
     * Upserts categories by id, keeping only the name. Items store these same ids through their
     * nested category objects.
     */
    public static void syncCategories(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    JSONArray categories = new JSONArray(response);
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject jsonObject = categories.getJSONObject(i);

                        System.out.println(jsonObject);

                        Category categoryObj = database.categoryDao().findById(Integer.valueOf(jsonObject.getString("id")));
                        Category category = new Category();
                        category.setId(Integer.valueOf(jsonObject.getString("id")));
                        category.setName(jsonObject.getString("name"));

                        System.out.println(category);


                        if (categoryObj != null) {
                            database.categoryDao().update(category);
                        } else {
                            storeCategory(category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();

    }

    private static Category storeCategory(Category category) {
        database.categoryDao().insert(category);
        return category;
    }
}
