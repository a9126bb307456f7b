/*
 * Lets the user pick a farmer of the session's cooperative before creating an order. onCreate
 * shows a non-cancellable progress dialog and, when online, calls fetchMembers. fetchMembers POSTs
 * the cooperative id from a background AsyncTask. onPostExecute dismisses the dialog, parses the
 * JSON array into Supplier objects and binds them to the RecyclerView through MemberAdapter2. The
 * search view filters that adapter when a query is submitted, and a row click opens
 * OrderCreateActivity. Supplier carries member data under other field names (first name in type,
 * surname in code, member id in notes, id in name), so parseMembers and onMemberClick must keep
 * the same mapping.
 */
package com.valtavik.kyazanga.ui.order;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class OSelectFarmerActivity extends androidx.appcompat.app.AppCompatActivity implements MemberAdapter2.OnMemberClickListener,
        AdapterView.OnItemSelectedListener {
    private static final String TAG = OSelectFarmerActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    AlertHelper alertHelper;
    private MemberAdapter2 adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private List<Supplier> members;
    private com.android.volley.RequestQueue requestQueue;
    /**
     * Checked only once, in onCreate; there is no retry when connectivity returns.
     */
    private Boolean isOnline = false;
    /**
     * Set in onCreateOptionsMenu; onBackPressed reads it.
     */
    private SearchView searchView;
    private String coopId;
    private SessionPreferences session;
    private NetworkUtils networkUtils;

    //get jsonarray and convert it to an arraylist
    private List<Supplier> parseMembers(JSONArray response) throws JSONException {
        List<Supplier> newMembers = new ArrayList<Supplier>();

        Log.v(TAG, response.length() + "");

        for (int i = 0; i < response.length(); i++) {
            Supplier member = new Supplier();
            JSONObject memberJson = response.getJSONObject(i);

            member.setType(memberJson.getString("first_name"));
            member.setCode(memberJson.getString("surname"));
            member.setNotes(memberJson.getString("member_id"));
            member.setAddress(memberJson.getString("phone_number"));
            member.setName(memberJson.getString("id"));
            member.setPhone(memberJson.getString("shares"));
            member.setEmail(memberJson.getString("coop_role"));
            member.setWebsite(memberJson.getString("image"));
            newMembers.add(member);
        }
        return newMembers;
    }

    //get json array request httppost
    private void fetchMembers() {
        // doInBackground runs off the main thread and returns the raw body or null. onPostExecute
        // then runs on the main thread, where it can touch the views.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... urls) {
                String requestUrl = "https://api.example/endpoint/member/list/";
                URL url;
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                String result = null;

                JSONObject requestBody = new JSONObject();
                try {
                    // If coopId is null, put leaves the key out and the body sent is {}.
                    requestBody.put("cooperative", coopId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    url = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // setDoOutput(true) is needed before writing a request body on the connection.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Token " + session.getStringPref("token"));

                    // The body is written as UTF-8. flush pushes it to the connection before the
                    // response is read.
                    Writer wr = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                    System.out.println("AAAAA " + requestBody.toString());
                    wr.write(requestBody.toString());
                    wr.flush();

                    // For HTTP error statuses, getInputStream throws an IOException. That lands in
                    // the catch below, which returns null, and the user sees the error alert.
                    InputStream inStream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inStream == null) {
                        return null;
                    }

                    reader = new BufferedReader(new InputStreamReader(inStream));

                    String line;
                    // readLine strips line endings, so each line gets "\n" appended again.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    // An empty body is reported the same way as a failed request: null, then the
                    // error alert.
                    if (buffer.length() == 0) {
                        return null;
                    }

                    result = buffer.toString();
                    Log.i(TAG, result);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException e) {
                            Log.e(TAG, "Error closing stream", e);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                // Dismissed before the result is checked, so every outcome clears the dialog.
                progressDialog.dismiss();
                if (response == null) {
                    alertHelper.showError();
                    return;
                }

                // A body that is not a JSON array, or an entry with a missing key, ends in the
                // catches; no list is bound and no alert is shown.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    members = parseMembers(jsonArray);
                    setupRecyclerView(members);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Creates the adapter with this activity as the click listener, so a row tap reaches
     * onMemberClick.
     */
    private void setupRecyclerView(List<Supplier> members) {
        // specify an adapter and pass in our data model list
        adapter = new MemberAdapter2(this, members, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setAdapter(adapter);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    //handling click on farmer info
    @Override
    public void onMemberClick(Supplier member) {
        Intent applicationIntent = new Intent(this, OrderCreateActivity.class);
        // The id string is parsed back to a number, for example "12" gives 12; a non-numeric id
        // throws NumberFormatException here.
        applicationIntent.putExtra("id", Integer.valueOf(member.getName()));
        applicationIntent.putExtra("member_id", member.getNotes());
        applicationIntent.putExtra("is_member", true);
        // The name is the surname then the first name, for example surname "A" and first name "B"
        // give "A B".
        applicationIntent.putExtra("name", member.getCode() + " " + member.getType());
        startActivity(applicationIntent);
    }

    @Override
    public void onBackPressed() {
        // While isIconified is false, Back only iconifies the search view; a second Back leaves the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_farmer);

        // Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle("Select Farmer");

        requestQueue = Volley.newRequestQueue(this);
        members = new ArrayList<>();
        session = new SessionPreferences(this);
        coopId = session.getStringPref("coop_id");
        networkUtils = new NetworkUtils();
        alertHelper = new AlertHelper(this, this);

        recyclerView = findViewById(R.id.rvFarmer);

        isOnline = NetworkUtils.isNetworkAvailable(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, please wait..");
        // Not cancellable, so only the offline branch or onPostExecute can close it while the
        // fetch runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Offline, no fetch is made and the list stays empty.
        if (!isOnline) {
            progressDialog.dismiss();
            alertHelper.showInfo("Info", "You do not have internet access!");
        } else {
            fetchMembers();
        }
    }

    //search members
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search view take the full width of the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter filters only on submit; a change returns false without filtering.
                // There is no adapter until the members have loaded.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                // Returning false leaves the submit to the SearchView's default handling after the
                // adapter has filtered.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The OnItemSelectedListener callbacks ignore every selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
