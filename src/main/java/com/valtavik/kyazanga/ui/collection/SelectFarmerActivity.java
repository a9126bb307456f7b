/*
 * Shows the members of the user's cooperative as a searchable list and opens
 * CollectionCreateActivity for the member that is tapped. onCreate reads the cooperative id and
 * shows a blocking progress dialog. When a network is available, fetchMembers posts that id on a
 * background thread. Its onPostExecute closes the dialog, turns the JSON array into Suppliers
 * through parseMembers and passes them to setupRecyclerView. The search menu filters the adapter
 * when a query is submitted, and a tap passes the member's stored fields on as intent extras.
 */
package com.valtavik.kyazanga.ui.collection;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.MemberAdapter2;
import com.valtavik.kyazanga.models.Supplier;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.DividerItemDecoration;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFarmerActivity extends AppCompatActivity
        implements MemberAdapter2.OnMemberClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = SelectFarmerActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    AlertHelper alertHelper;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private RecyclerView.LayoutManager layoutManager;
    private NetworkUtils networkHelper;
    private Boolean online = false;
    private SessionPreferences prefs;
    private String coopId;
    private List<Supplier> members;
    private MemberAdapter2 adapter;
    private RequestQueue requestQueue;

    /**
     * Builds one Supplier per JSON object, in array order, using the setters that onMemberClick
     * reads back: first_name goes through setType, surname through setCode and member_id through
     * setNotes. The integer id is stored as its decimal string through setName, so id 42 becomes
     * "42". A missing key makes getString or getInt throw JSONException, which stops the whole
     * parse rather than skipping one entry. An empty array gives an empty list.
     */
    private List<Supplier> parseMembers(JSONArray farmers) throws JSONException {
        List<Supplier> parsedMembers = new ArrayList<>();
        Log.v(TAG, "" + farmers.length());
        for (int i = 0; i < farmers.length(); i++) {
            Supplier member = new Supplier();
            JSONObject farmer = farmers.getJSONObject(i);
            member.setType(farmer.getString("first_name"));
            member.setCode(farmer.getString("surname"));
            member.setNotes(farmer.getString("member_id"));
            member.setAddress(farmer.getString("phone_number"));
            member.setName(String.valueOf(farmer.getInt("id")));
            member.setPhone(farmer.getString("shares"));
            member.setEmail(farmer.getString("coop_role"));
            member.setWebsite(farmer.getString("image"));
            parsedMembers.add(member);
        }
        return parsedMembers;
    }

    /**
     * The HTTP request runs on an AsyncTask worker thread and the list update runs in
     * onPostExecute on the main thread. doInBackground returns the response body, or null when the
     * body is empty or an IOException occurs. HttpURLConnection.getInputStream throws for error
     * status codes, so a rejected request also ends as null.
     */
    private void fetchMembers() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String json = null;
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                String requestUrl = "https://service.example/endpoint/member/list/";
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("cooperative", coopId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    URL url = new URL(requestUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // setDoOutput(true) must come before getOutputStream so the JSON body can be
                    // sent with the POST.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    // The token is read from session preferences on every request; the header is
                    // the word Token, a space, then that value.
                    conn.setRequestProperty("Authorization", "Token " + prefs.getStringPref("token"));
                    Writer writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    System.out.println("AAAAA " + jsonParam.toString());
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // getInputStream sends the request and waits for the reply, so the body has to
                    // be flushed before this call.
                    InputStream inputStream = conn.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so one newline is added back per line; the
                        // trailing newline does not affect JSON parsing.
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() == 0) {
                        return null;
                    }
                    json = buffer.toString();
                    Log.i(TAG, json);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException e) {
                            Log.e(TAG, "Error closing stream", e);
                        }
                    }
                }
                return json;
            }
            @Override
            protected void onPostExecute(String result) {
                // Dismissed before parsing, so the non-cancelable dialog also closes when the body
                // is not a JSON array.
                progressDialog.dismiss();
                try {
                    // A null result is replaced by an empty array, so a failed request still
                    // builds an adapter and shows an empty list.
                    JSONArray farmerArray = new JSONArray(result != null ? result : "[]");
                    members = parseMembers(farmerArray);
                    setupRecyclerView(members);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void setupRecyclerView(List<Supplier> farmers) {
        // The activity serves both as the Context and as the click listener; search filtering goes
        // through this adapter's filter.
        adapter = new MemberAdapter2(this, farmers, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onMemberClick(Supplier member) {
        // The extras come from the fields parseMembers stored. id is turned back into an Integer
        // from the decimal string in getName, member_id comes from getNotes, and name is the
        // surname, a space, then the first name. is_member is always true from this screen.
        Intent intent = new Intent(this, CollectionCreateActivity.class);
        Log.e(TAG, member.getName() + "  MEMBERS ");
        intent.putExtra("id", Integer.valueOf(member.getName()));
        intent.putExtra("member_id", member.getNotes());
        intent.putExtra("is_member", true);
        intent.putExtra("name", member.getCode() + " " + member.getType());
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        // searchView is only assigned in onCreateOptionsMenu. When isIconified() is false, back collapses
        // the search field instead of closing the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_farmer);
        // With the orientation fixed to portrait, rotating the device does not recreate the
        // activity and repeat the fetch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setTitle("Select Farmer");
        requestQueue = Volley.newRequestQueue(this);
        members = new ArrayList<>();
        prefs = new SessionPreferences(this);
        // Read here, before fetchMembers sends it as the cooperative field.
        coopId = prefs.getStringPref("coop_id");
        networkHelper = new NetworkUtils();
        alertHelper = new AlertHelper(this, this);
        recyclerView = findViewById(R.id.rvFarmer);
        online = NetworkUtils.isNetworkAvailable(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, please wait..");
        // Not cancelable: only onPostExecute or the offline branch below can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // When offline, no request is made, the dialog closes at once and adapter stays null.
        if (!online) {
            progressDialog.dismiss();
            alertHelper.showAlert("Info", "You do not have internet access!");
        } else {
            fetchMembers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // adapter is only assigned once the member list has loaded; until then a submitted
            // query has no list to filter.
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                // Returning false leaves SearchView to do its default submit handling after the
                // filter runs.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Typing alone changes nothing; the list is filtered only on submit.
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen and returns to the activity that
            // started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
