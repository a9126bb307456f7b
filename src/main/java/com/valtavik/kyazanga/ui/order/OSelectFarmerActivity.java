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

import com.android.volley.toolbox.r_2;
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

import u5.a_2;
import u5.b_2;
import u5.c_2;

/**
 * Lists the cooperative's members so a farmer can be picked for an order. A tap opens
 * OrderCreateActivity with that member.
 */
public class OSelectFarmerActivity extends androidx.appcompat.app.c_2 implements MemberAdapter2.OnMemberClickListener,
        AdapterView.OnItemSelectedListener {
    private static final String TAG = OSelectFarmerActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    AlertHelper alertHelper;
    private MemberAdapter2 adapter;
    private RecyclerView recyclerView;
    private RecyclerView.o_2 layoutManager;
    private List<Supplier> members;
    private com.android.volley.o_2 requestQueue;
    private Boolean isOnline = false;
    private SearchView searchView;
    private String coopId;
    private SessionPreferences session;
    private NetworkUtils networkUtils;

    //get jsonarray and convert it to an arraylist
    private List<Supplier> parseMembers(a_2 response) throws b_2 {
        List<Supplier> newMembers = new ArrayList<Supplier>();

        Log.v(TAG, response.f() + "");

        // One Supplier per element, in server order. An empty array yields an empty list.
        for (int i = 0; i < response.f(); i++) {
            Supplier member = new Supplier();
            c_2 items = response.d(i);

            member.setType(items.j("first_name"));
            member.setCode(items.j("surname"));
            member.setNotes(items.j("member_id"));
            member.setAddress(items.j("phone_number"));
            member.setName(items.j("id"));
            member.setPhone(items.j("shares"));
            member.setEmail(items.j("coop_role"));
            member.setWebsite(items.j("image"));
            newMembers.add(member);
        }
        return newMembers;
    }

    //get json array request httppost
    private void fetchMembers() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... urls) {
                String requestUrl = "https://api.example/endpoint/member/list/";
                URL url;
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                String str = null;

                c_2 member = new c_2();
                try {
                    member.C("cooperative", coopId);
                } catch (b_2 e) {
                    e.printStackTrace();
                }

                try {
                    url = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Token " + session.getStringPref("token"));

                    // The body is written as UTF-8 to match the JSON content type. getInputStream
                    // throws IOException for an HTTP error status, which ends in the null return
                    // below.
                    Writer wr = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                    System.out.println("AAAAA " + member.toString());
                    wr.write(member.toString());
                    wr.flush();

                    InputStream inStream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    // A missing or empty body returns null, the same as a failed request.
                    if (inStream == null) {
                        return null;
                    }

                    reader = new BufferedReader(new InputStreamReader(inStream));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line is re-terminated with "\n".
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() == 0) {
                        return null;
                    }

                    str = buffer.toString();
                    Log.i(TAG, str);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                } finally {
                    // finally runs on every return above, including the early null returns, so the
                    // connection is always disconnected.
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
                return str;
            }

            @Override
            protected void onPostExecute(String response) {
                // Dismissed before parsing so the dialog closes even when the reply is null or
                // cannot be parsed.
                progressDialog.dismiss();

                try {
                    a_2 jsonArray = new a_2(response);
                    members = parseMembers(jsonArray);
                    setupRecyclerView(members);
                } catch (b_2 e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Each call installs a new adapter and layout manager on the same RecyclerView.
     */
    private void setupRecyclerView(List<Supplier> members) {
        // specify an adapter and pass in our data model list
        adapter = new MemberAdapter2(this, members, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.h(new DividerItemDecoration(this));
        recyclerView.setAdapter(adapter);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    //handling click on farmer info
    @Override
    public void onMemberClick(Supplier member) {
        Intent applicationIntent = new Intent(this, OrderCreateActivity.class);
        // getName holds the "id" text (see parseMembers). Integer.valueOf throws
        // NumberFormatException unless it is a number. The display name is built as surname then
        // first name.
        applicationIntent.putExtra("id", Integer.valueOf(member.getName()));
        applicationIntent.putExtra("member_id", member.getNotes());
        applicationIntent.putExtra("is_member", true);
        applicationIntent.putExtra("name", member.getCode() + " " + member.getType());
        startActivity(applicationIntent);
    }

    @Override
    public void onBackPressed() {
        // While L is false, Back only iconifies the search view; a second Back leaves the screen.
        if (!searchView.L()) {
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
        C0().t(true);
        C0().u(true);

        setTitle("Select Farmer");

        requestQueue = r_2.a(this);
        members = new ArrayList<>();
        session = new SessionPreferences(this);
        coopId = session.getStringPref("coop_id");
        networkUtils = new NetworkUtils();
        alertHelper = new AlertHelper(this, this);

        recyclerView = (RecyclerView) findViewById(R.id.rvFarmer);

        isOnline = NetworkUtils.isNetworkAvailable(this);

        // Not cancelable, so nothing can be tapped until the fetch ends. It is dismissed in
        // onPostExecute, or at once when offline.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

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
        // Integer.MAX_VALUE lets the search field stretch across the whole action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.m_2() {
            @Override
            public boolean a(String query) {
                // The adapter filters only in a; b returns false without filtering.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean b(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
