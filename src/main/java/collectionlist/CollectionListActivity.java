/*
 * Shows a cooperative's collection records in a scrolling list. onCreate builds the toolbar, reads
 * coop_id from session preferences, shows a blocking progress dialog and then either alerts that
 * there is no internet or calls fetchCollections. fetchCollections posts the cooperative id as
 * JSON with a token header on a background thread and hands the response body, or null, to
 * onCollectionsLoaded on the UI thread. onCollectionsLoaded turns the JSON array into Member rows
 * and binds them to the RecyclerView through CollectionAdapter. The floating button opens
 * SelectFarmerActivity.
 */
package collectionlist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.CollectionAdapter;
import com.valtavik.kyazanga.models.Member;
import com.valtavik.kyazanga.ui.collection.SelectFarmerActivity;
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

public class CollectionListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    CollectionAdapter adapter;
    /**
     * Shared between onCreate and the background task; dismissed either in the no-internet branch
     * or in onPostExecute.
     */
    ProgressDialog progressDialog;
    private Boolean hasInternet = false;
    private AlertHelper alertHelper;
    private NetworkUtils networkHelper;
    private SessionPreferences prefs;
    /**
     * Read once in onCreate and sent as the "cooperative" field of the list request.
     */
    private String coopId;
    private static final String TAG = "a";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the toolbar up arrow, whose android.R.id.home click is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Collection List");
        alertHelper = new AlertHelper(this,this);
        networkHelper = new NetworkUtils();
        // Connectivity is checked only here; nothing rechecks it later.
        hasInternet = NetworkUtils.isNetworkAvailable(this);
        prefs = new SessionPreferences(this);
        coopId = prefs.getStringPref("coop_id");

        recyclerView = findViewById(R.id.rvCollection);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, please wait..");
        // Not cancelable, so the user cannot dismiss it while the request runs.
        progressDialog.setCancelable(false);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CollectionListActivity.this, SelectFarmerActivity.class);
                startActivity(i);
            }
        });

        // Shown before the connectivity check so both branches close the same dialog; without
        // internet the RecyclerView never gets an adapter and stays empty.
        progressDialog.show();

        if(hasInternet == false){
            progressDialog.dismiss();
            alertHelper.showAlert("Info","You do not have internet access!");
        }else {
            fetchCollections();
        }
    }

    private void fetchCollections() {

        // doInBackground runs on a worker thread and onPostExecute on the UI thread; execute()
        // passes no arguments, so params is unused.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("cooperative", coopId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    URL url = new URL("https://cooperative.example/endpoint/collection/list/");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setRequestProperty("Accept","application/json");
                    // The token is read from session preferences on each request and sent as
                    // "Token <value>".
                    connection.setRequestProperty("Authorization", "Token " + prefs.getStringPref("token"));

                    // The body is encoded as UTF-8, and flush pushes it out before getInputStream
                    // waits for the response; an HTTP error status makes getInputStream throw
                    // IOException, which ends in the catch and a null result.
                    Writer writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                    writer.write(postJson.toString());
                    writer.flush();

                    InputStream inputStream = connection.getInputStream();
                    StringBuffer buffer = new StringBuffer();

                    if (inputStream == null) {
                        return null;
                    }

                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    // readLine strips line terminators, so "\n" is re-added to keep the body's
                    // line structure, leaving a trailing newline.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    // An empty body is reported as null, the same as a failed request.
                    if (buffer.length() == 0) {
                        return null;
                    }
                    String response = buffer.toString();
                    Log.i(TAG, response);

                    return response;

                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error closing stream", e);
                        }
                    }
                }
                // Reached only after an IOException.
                return null;
            }

            @Override
            protected void onPostExecute(String results) {
                // Dismissed before parsing, so the dialog closes even when results is null.
                progressDialog.dismiss();
                onCollectionsLoaded(results);
            }
        }.execute();
    }

    /**
     * Maps each JSON object to a Member, reusing Member fields for collection data: name holds the
     * formatted collection date and region holds the quantity. When JSONException is thrown, the members
     * added before it are still shown.
     */
    private void onCollectionsLoaded(String results) {
        List<Member> members = new ArrayList<>();
        try {
            // A null result is parsed as "[]", giving an empty list with the adapter still
            // attached; a body that is not a JSON array throws and also leaves the list empty.
            JSONArray jsonArray=new JSONArray(results != null ? results : "[]");
            Log.v(TAG, "Loading Collections...");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject objCollection=jsonArray.getJSONObject(i);
                Member member = new Member();

                member.setName(alertHelper.formatDate(objCollection.getString("collection_date")));
                member.setActive(objCollection.getBoolean("is_member"));
                member.setAddress(objCollection.getString("name"));
                member.setPhone(objCollection.getString("phone_number"));
                member.setEmail(objCollection.getString("collection_reference"));
                member.setRegion(objCollection.getString("quantity"));

                member.setTitle(objCollection.getString("unit_price"));
                member.setDescription(objCollection.getString("total_price"));
                member.setCode(objCollection.getString("cooperative"));

                // The nested value is read as a string and re-parsed, which works both when
                // "member" is a nested object and when it is JSON text.
                JSONObject objMember= new JSONObject(objCollection.getString("member"));
                member.setDistrict(objMember.getString("id"));
                member.setSubCounty(objMember.getString("member_id"));
                // For surname "X" and first_name "Y" the parish field holds "X Y".
                member.setParish(objMember.getString("surname")+" "+objMember.getString("first_name"));

                JSONObject objProduct= new JSONObject(objCollection.getString("product"));
                member.setVillage(objProduct.getString("id"));
                member.setNotes(objProduct.getString("name"));

                member.setStatus(objCollection.getString("created_by"));

                // A record is added only after all its keys are read; because the catch sits
                // outside the loop, a missing key drops that record and every one after it.
                members.add(member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new CollectionAdapter(this, members);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the toolbar up arrow enabled in onCreate; finish returns to the
        // previous screen.
        switch ( item. getItemId ())
        {
            case android.R.id.home :
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
