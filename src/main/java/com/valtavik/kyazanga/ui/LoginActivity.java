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
import u5.a_2;
import u5.b_2;
import u5.c_2;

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
    ProgressDialog mProgressDialog;

    private static final String TAG = LoginActivity.class.getSimpleName();
  
    NetworkUtils networkUtils;

    Cooperative cooperative;

    Boolean hasNetwork = false;
    AlertHelper dialogHelper;

    String token;

    private SessionPreferences sessionManager;

    String email;
    String password;
    Integer userId;
    String userType;
    boolean isAdmin;

    static AppDatabase database;

    private RequestQueue requestQueue;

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
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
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

        hasNetwork= NetworkUtils.isNetworkAvailable(this);

        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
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
             if (!hasNetwork) {
                 dialogHelper.showAlert("Internet Connection", "Internet is Required!");
                 return;
             }
            // Create Volley RequestQueue
            requestQueue = Volley.newRequestQueue(this);
            // Create JSON object to make POST Request
            c_2 postParam = new c_2();
            try {
                postParam.C("username", email);
                postParam.C("password", password);
            } catch (b_2 e) {
                e.printStackTrace();
            }
             // Making the volley post request.
            requestQueue.add(createLoginRequest(postParam));
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    private JsonObjectRequest createLoginRequest(c_2 postParam) {
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.show();

        JsonObjectRequest jsonRequestLogin = new JsonObjectRequest(Request.Method.POST, "https://service.example/endpoint/login/", postParam,
                new Response.Listener<c_2>() {
                    @Override
                    public void onResponse(c_2 response) {
                        handleLoginResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Log.v(TAG, "Error----" + error);
                Toast.makeText(LoginActivity.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        jsonRequestLogin.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1));
        System.out.print(jsonRequestLogin);

        return jsonRequestLogin;
    }


    private void handleLoginResponse(c_2 response) {
        try {
            sessionManager.saveCredentials(email, password);
            // The response carries the session token, so its body is not logged.
            Log.v(TAG, "Response received");
            String status = null;
            if (response.k("status")) {
                status = response.j("status");
                if (status.equals("OK")) {
                    Log.v(TAG, "AAAAAAA" + response.n("cooperative"));
                    syncLoginData(response);
                }
                if (status.equals("ERROR")) {
                    String message = response.j("response");
                    dialogHelper.showAlert("Error", message);
                    mProgressDialog.dismiss();
                }
            } else {
                Iterator iter = response.q();
                StringBuffer listOfErrors = new StringBuffer();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    try {
                        // Strip the surrounding brackets and quotes from each error value.
                        String string_value = response.b(key).toString();
                        string_value = string_value.substring(2, string_value.length() - 2);
                        listOfErrors.append(string_value);
                        listOfErrors.append("\r\n");
                        Log.v(TAG, "" + string_value.substring(2, string_value.length() - 2));
                    } catch (b_2 e) {
                        e.printStackTrace();
                            }
                        }
                        dialogHelper.showAlert("Error", listOfErrors.toString());
            }
        } catch (b_2 e) {
            e.printStackTrace();
        }
    }

    private void syncLoginData(c_2 response) {
        new AsyncTask<c_2, Void, Void>() {
            @Override
            protected Void doInBackground(c_2... jsonObjects) {
                c_2 response1 = jsonObjects[0];
                try {
                    if (!response.n("cooperative")) {
                        c_2 cooperativeObj = response.h("cooperative");
                        cooperative = parseCooperative(cooperativeObj);
                        sessionManager = new SessionPreferences(LoginActivity.this, cooperative);
                        sessionManager.saveCooperative();
                    }

                    String products = response.j("product");
                    String vp = response.j("variation");
                    String variationPrice = response.j("variation_price");
                    String districts = response.j("district");
                    String sub_counties = response.j("sub_county");
                    String thematic = response.j("thematic_area");
                    String counties = response.j("county");
                    String villages = response.j("village");
                    String farmer_groups = response.j("farmer_group");
                    token = response.j("token");
                    String cooperatives = response.j("cooperatives");
                    String items = response.j("items");
                    String categories = response.j("categories");
                    String suppliers = response.j("suppliers");

                    // save user details
                    c_2 userObject = response.h("user");
                    userId = userObject.f("id");
                    userType = userObject.j("user_type");
                    isAdmin = userObject.e("is_admin");

                    Log.v(TAG, "User ID: " + userId);

                    Log.v(TAG, "Produce: " + products + "Variation and pricing: " + vp);
                    // save products and variations
                    sessionManager.saveProducts(products, vp, variationPrice);

                    //save user farmer groups
                    String farmerGroups = userObject.j("user_farmer_groups");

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
                    syncThematicAreas(thematic);
                } catch (b_2 e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(response);
    }

    public void syncDistricts(String respo) {
        mProgressDialog.setMessage("Initializing..Please wait");
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 districts = new a_2(respo);
                    for (int i = 0; i < districts.f(); i++) {
                        c_2 jsonObject = districts.d(i);
                        District2 district = new District2();
                        district.setName(jsonObject.j("name"));
                        district.setId(jsonObject.f("id"));

                        if (database.districtDao().findById(jsonObject.f("id")) != null) {
                            database.districtDao().update(district);
                        } else {
                            storeDistrict(district);
                        }
                    }
                } catch (b_2 e) {
                    e.printStackTrace();
                }
                return true;
            }
        }.execute();
    }

    private static District2 storeDistrict(District2 district) {
        database.districtDao().insert(district);
        return district;
    }

    public void syncThematicAreas(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 counties = new a_2(response);
                    for (int i = 0; i < counties.f(); i++) {
                        c_2 jsonObject = counties.d(i);
                        System.out.println("Syncing Thematic" + jsonObject.j("thematic_area"));
                        County thematic = new County();
                       thematic.setName(jsonObject.j("thematic_area"));
                       thematic.setId(jsonObject.f("id"));
                       database.thematicAreaDao().insert(thematic);
                    }
                } catch (b_2 e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                completeLogin();
            }
        }.execute();
    }

    private Cooperative parseCooperative(c_2 cooperativeJSON) {
        cooperative.setName(cooperativeJSON.j("name"));
        cooperative.setId(cooperativeJSON.j("id"));
        cooperative.setCode(cooperativeJSON.j("code"));
        return cooperative;
    }


    private void completeLogin() {
        sessionManager.createLoginSession(token, userType, isAdmin, userId);
        //close the dialog
        mProgressDialog.dismiss();
        finish();
    }

    public static void syncVillages(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 villages = new a_2(response);
                    for (int i = 0; i < villages.f(); i++) {
                        c_2 jsonObject = villages.d(i);

                        System.out.println(jsonObject);
                        Village village = new Village();
                        village.setName(jsonObject.j("name"));
                        village.setSubCounty(jsonObject.j("parish__sub_county"));
                        village.setParish(jsonObject.j("parish"));
                        village.setId(jsonObject.f("id"));

                        System.out.println(village);

                        if (database.villageDao().findById(jsonObject.f("id")) != null) {
                            database.villageDao().update(village);
                        } else {
                            storeVillage(village);
                        }
                    }
                } catch (b_2 e) {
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


    public static void syncSubCounties(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 sub_counties = new a_2(response);
                    for (int i = 0; i < sub_counties.f(); i++) {
                        c_2 jsonObject = sub_counties.d(i);

                        System.out.println(jsonObject);

                        SubCounty2 sub_county = new SubCounty2();
                        sub_county.setName(jsonObject.j("name"));
                        sub_county.setCounty(jsonObject.j("county"));
                        sub_county.setId(jsonObject.f("id"));

                        System.out.println(sub_county);


                        if (database.subCountyDao().findById(jsonObject.f("id")) != null) {
                            database.subCountyDao().update(sub_county);
                        } else {
                            storeSubCounty(sub_county);
                        }
                    }
                } catch (b_2 e) {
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

    public static void syncFarmerGroups(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 farmer_groups = new a_2(response);
                    for (int i = 0; i < farmer_groups.f(); i++) {
                        c_2 jsonObject = farmer_groups.d(i);

                        System.out.println(jsonObject);

                        CountyRow farmer_group = new CountyRow();
                        farmer_group.setName(jsonObject.j("name"));
                        farmer_group.setCooperative(jsonObject.j("cooperative"));
                        farmer_group.setId(jsonObject.f("id"));

                        System.out.println(farmer_group);


                        if (database.farmerGroupDao().findById(jsonObject.f("id")) != null) {
                            database.farmerGroupDao().update(farmer_group);
                        } else {
                            storeFarmerGroup(farmer_group);
                        }
                    }
                } catch (b_2 e) {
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

    public static void syncCounties(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 counties = new a_2(response);
                    for (int i = 0; i < counties.f(); i++) {
                        c_2 jsonObject = counties.d(i);

                        System.out.println(jsonObject);

                        County2 county = new County2();
                        county.setName(jsonObject.j("name"));
                        county.setDistrictId(jsonObject.j("district"));
                        county.setId(jsonObject.f("id"));

                        System.out.println(county);


                        if (database.countyDao().findById(jsonObject.f("id")) != null) {
                            database.countyDao().update(county);
                        } else {
                            storeCounty(county);
                        }
                    }
                } catch (b_2 e) {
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

    public static void syncItems(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 items = new a_2(response);
                    for (int i = 0; i < items.f(); i++) {
                        c_2 jsonObject = items.d(i);

                        System.out.println(jsonObject);

                        Item2 itemObj = database.itemDao().findById(Integer.valueOf(jsonObject.j("id")));
                        Item2 item = new Item2();
                        item.setId(Integer.valueOf(jsonObject.j("id")));
                        item.setCategory(jsonObject.h("category").f("name"));
                        item.setName(jsonObject.j("name"));
                        item.setPrice(jsonObject.j("price"));
                        item.setSupplier(jsonObject.h("supplier").f("name"));

                        System.out.println(item);


                        if (itemObj != null) {
                            database.itemDao().update(item);
                        } else {
                            storeItem(item);
                        }
                    }
                } catch (b_2 e) {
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

    public static void syncSuppliers(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 categories = new a_2(response);
                    for (int i = 0; i < categories.f(); i++) {
                        c_2 jsonObject = categories.d(i);

                        System.out.println(jsonObject);

                        Supplier supplierObj = database.supplierDao().findById(Integer.valueOf(jsonObject.j("id")));
                        Supplier category = new Supplier();
                        category.setId(Integer.valueOf(jsonObject.j("id")));
                        category.setName(jsonObject.j("name"));

                        System.out.println(category);


                        if (supplierObj != null) {
                            database.supplierDao().update(category);
                        } else {
                            storeSupplier(category);
                        }
                    }
                } catch (b_2 e) {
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

    public static void syncCategories(String response) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    a_2 categories = new a_2(response);
                    for (int i = 0; i < categories.f(); i++) {
                        c_2 jsonObject = categories.d(i);

                        System.out.println(jsonObject);

                        Category categoryObj = database.categoryDao().findById(Integer.valueOf(jsonObject.j("id")));
                        Category category = new Category();
                        category.setId(Integer.valueOf(jsonObject.j("id")));
                        category.setName(jsonObject.j("name"));

                        System.out.println(category);


                        if (categoryObj != null) {
                            database.categoryDao().update(category);
                        } else {
                            storeCategory(category);
                        }
                    }
                } catch (b_2 e) {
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
