package com.valtavik.kyazanga.ui.member;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.FarmerAdapter;
import com.valtavik.kyazanga.models.Supplier;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.service.ContentUpdate;
import com.valtavik.kyazanga.service.GPSService;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.DividerItemDecoration;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.farm.Product;

/**
 * Shows the cooperative's members from the local AppDatabase, pulls the member list from the
 * server on request, and merges it back into the database before redisplaying. The static methods
 * further down give other classes in the package access to the private state of a given instance.
 */
public class MemberList extends AppCompatActivity implements FarmerAdapter.OnFarmerClickListener, AdapterView.OnItemSelectedListener {
    private static final String logTag = MemberList.class.getSimpleName();

    /**
     * This is static because the static insertMember and updateMember helpers use it. It stays
     * null until some MemberList has run onCreate, so calling those helpers before that point
     * throws.
     */
    static  AppDatabase database;
    private RequestQueue requestQueue;// Declare a request queue to handle communication with the server

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private FarmerAdapter adapter;

    private Animation animRotateClock, animRotateAntiClock, animClose, animOpen;

    private SearchView searchView;

    private AlertHelper alertHelper;

    private List<Supplier> members;

    private SessionPreferences prefs;

    private String coopId;


    ProgressDialog progressDialog;

    private NetworkUtils connectivity;

    Boolean expanded = Boolean.FALSE;

    /**
     * This is set in onCreate and refreshed only by the sync button. The reload menu item reads it
     * without rechecking, so it holds whatever the last check found.
     */
    private Boolean online = Boolean.FALSE;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fabToggle, fabAdd, fabSync;
    TextView mailText, shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Lock the app to portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = AppDatabase.getInstance(this);



        swipeRefresh = findViewById(R.id.swipeContainerEvent);
        // Initialize various components like helpers, network utilities, etc.
        alertHelper = new AlertHelper(this, this);
        connectivity = new NetworkUtils();
        online = NetworkUtils.isNetworkAvailable(this);
        requestQueue = Volley.newRequestQueue(MemberList.this);// Initialize the request queue
        members = new ArrayList<>();// Initialize the list to hold farmers

        // Get the cooperative ID from shared preferences
        prefs = new SessionPreferences(this);
        coopId = prefs.getStringPref("coop_id");

        connectivity = new NetworkUtils();
        online = NetworkUtils.isNetworkAvailable(this);

        // Set up the progress dialog
        progressDialog = new ProgressDialog(this);
        // The dialog can only be closed by code. Every path that calls show() must therefore reach
        // dismiss(), either in the offline branch or in fetchMembers' onPostExecute.
        progressDialog.setCancelable(false); // Disable dismissing the dialog by pressing outside

        // Initialize the floating action buttons
        fabToggle = findViewById(R.id.fab);
        fabSync = findViewById(R.id.fab1);
        fabAdd = findViewById(R.id.fab2);

        // Load animations for FAB interactions
        animClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        animOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        animRotateClock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        animRotateAntiClock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        // Initialize TextViews for mail and share actions
        mailText = findViewById(R.id.textview_mail);
        shareText = findViewById(R.id.textview_share);

        // Start background services for content updates and location tracking
        startService(new Intent(this, ContentUpdate.class));
        // These services start every time the activity is created. Starting a service that is
        // already running only sends it another start command.
        startService(new Intent(this, GPSService.class));

        recyclerView = findViewById(R.id.rvMember); // Initialize the RecyclerView using the layout component
        recyclerView.addItemDecoration(new DividerItemDecoration(this)); // Divider between items

        // Log how many members are cached in the database
        List<Product> cachedProducts = database.memberDao().getAll();
        Log.e(logTag,"Member size "+cachedProducts.size());

        try {
            // This only queues the background load. An exception inside doInBackground happens on
            // another thread, so this catch never sees it.
            loadMembers();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Set up the SwipeRefreshLayout to handle refresh actions
        swipeRefresh.setOnRefreshListener(() -> {
            try {
                getMembers().clear(); // Clear the current list of farmers
                loadMembersFromDb(MemberList.this); // Reload farmers from the database
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs right after the reload is queued, not after it finishes, so the spinner
            // stops before the list is rebuilt.
            getSwipeRefresh().setRefreshing(false); // Stop the refresh animation
        });

        // Handle click events for the FAB to expand/collapse options
        fabToggle.setOnClickListener(view -> {
            // The flag records whether the add and sync buttons are showing. Each branch flips it
            // last, so the next tap takes the other branch.
            if (expanded) {
                mailText.setVisibility(View.INVISIBLE);
                shareText.setVisibility(View.INVISIBLE);
                getFabAdd().startAnimation(getAnimClose()); // Animate the close
                getFabSync().startAnimation(getAnimClose());
                getFabToggle().startAnimation(getAnimRotateAntiClock());
                // A view animation only changes how the buttons are drawn. Clickability has to be
                // switched separately, or the hidden buttons would still respond to taps.
                getFabAdd().setClickable(false); // Disable clicking
                getFabSync().setClickable(false);
                expanded = false;
            } else {
                mailText.setVisibility(View.VISIBLE);
                shareText.setVisibility(View.VISIBLE);
                getFabAdd().startAnimation(getAnimOpen()); // Animate the open
                getFabSync().startAnimation(getAnimOpen());
                getFabToggle().startAnimation(getAnimRotateClock());
                getFabAdd().setClickable(true); // Enable clicking
                getFabSync().setClickable(true);
                expanded = true;
            }
        });

        // FAB for adding a new farmer
        fabAdd.setOnClickListener(v -> {
            Intent intent = new Intent(MemberList.this, XMemberProfile.class);
            startActivity(intent); // Open the member profile form
        });

        // FAB for syncing farmers with the server
        fabSync.setOnClickListener(v -> {
            // The network state is rechecked just before syncing rather than relying on the value
            // from onCreate.
            online = connectivity.isNetworkAvailable(MemberList.this); // Refresh network status
            progressDialog.setMessage("Loading, please wait..");
            progressDialog.setCancelable(false);
            // The dialog is shown before the check so both branches follow the same pattern. The
            // offline branch dismisses it at once, and the online branch dismisses it when the
            // fetch completes.
            progressDialog.show();
            if (!isOnline()) {
                getAlertHelper().showAlert("Network Error", "Network Unavailable!");
                progressDialog.dismiss();
            } else {
                fetchMembersFromServer(MemberList.this);
            }
        });
    }

    /**
     * Getter method for the FAB used to synchronize farmer data.
     *
     * @return FloatingActionButton for sync action.
     */
    private FloatingActionButton getFabSync() {
        return fabSync;
    }

    /**
     * Getter method for the FAB used to add a new farmer.
     *
     * @return FloatingActionButton for adding farmer.
     */
    private FloatingActionButton getFabAdd() {
        return fabAdd;
    }

    /**
     * Getter method for the counterclockwise rotation animation.
     *
     * @return Animation object for anticlockwise rotation.
     */
    private Animation getAnimRotateAntiClock() {
        return animRotateAntiClock;
    }

    /**
     * Getter method for the clockwise rotation animation.
     *
     * @return Animation object for clockwise rotation.
     */
    private Animation getAnimRotateClock() {
        return animRotateClock;
    }

    /**
     * Getter method for the close animation of FABs.
     *
     * @return Animation object for closing FABs.
     */
    private Animation getAnimClose() {
        return animClose;
    }

    /**
     * Getter method for the FAB used to toggle farmer list options.
     *
     * @return FloatingActionButton for toggle action.
     */
    private FloatingActionButton getFabToggle() {
        return fabToggle;
    }

    /**
     * Getter method for the open animation of FABs.
     *
     * @return Animation object for opening FABs.
     */
    private Animation getAnimOpen() {
        return animOpen;
    }

    /**
     * Getter method for checking network status.
     *
     * @return Boolean indicating if the device is online.
     */
    private Boolean isOnline() {
        return online;
    }

    /**
     * Getter method for the list of members.
     *
     * @return List of Member objects.
     */
    private List<Supplier> getMembers() {
        return members;
    }

    /**
     * Getter method for the adapter used to populate the RecyclerView.
     *
     * @return FarmerAdapter object.
     */
    private FarmerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Getter method for the SessionPreferences instance used to store and retrieve app preferences.
     *
     * @return SessionPreferences object.
     */
    private SessionPreferences getPrefs() {
        return prefs;
    }

    /**
     * Getter method for the cooperative ID read from the preferences.
     *
     * @return cooperative ID.
     */
    private String getCoopId() {
        return coopId;
    }

    /**
     * Getter method for the NetworkUtils instance used for network operations.
     *
     * @return NetworkUtils object.
     */
    private NetworkUtils getConnectivity() {
        return connectivity;
    }

    /**
     * Getter method for the SwipeRefreshLayout used to pull-to-refresh the member list.
     *
     * @return SwipeRefreshLayout object.
     */
    private SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    /**
     * Getter method for the AlertHelper instance used for displaying alerts.
     *
     * @return AlertHelper object.
     */
    private AlertHelper getAlertHelper() {
        return alertHelper;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.farmer_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Without this the SearchView keeps its default width limit instead of spreading across
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only on submit, because typing is ignored by
                // onQueryTextChange. Returning false lets the SearchView also carry out its
                // default submit action.
                adapter.getFilter().filter(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {return false;}
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_reload:
                progressDialog.setMessage("Loading, please wait..");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // This uses the stored network flag; unlike the sync button, it does not recheck.
                if (!online) {
                    alertHelper.showAlert("Network Error", "Network Not Available");
                    progressDialog.dismiss();
                } else {
                    fetchMembers();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFarmerClick(Product product) {
        // Only the member's local id is passed, under the "farmer" key; the detail screen has to
        // look up the rest.
        Intent intent = new Intent(this, DetailActivityktl.class);
        intent.putExtra("farmer",product.getId());
        startActivity(intent);
    }

    /**
     * These package-level forwarders pass straight through to the private getters and setters of
     * the given instance, with no checks of their own.
     */
    static FloatingActionButton getFabAdd(MemberList memberList) {
        return memberList.getFabAdd();
    }

    static FloatingActionButton getFabSync(MemberList memberList) {
        return memberList.getFabSync();
    }

    static Animation getAnimRotateAntiClock(MemberList memberList) {
        return memberList.getAnimRotateAntiClock();
    }

    static Animation getAnimRotateClock(MemberList memberList) {
        return memberList.getAnimRotateClock();
    }

    static Animation getAnimOpen(MemberList memberList) {
        return memberList.getAnimOpen();
    }

    static Animation getAnimClose(MemberList memberList) {
        return memberList.getAnimClose();
    }

    static FloatingActionButton getFabToggle(MemberList memberList) {
        return memberList.getFabToggle();
    }

    static Boolean isOnline(MemberList memberList) {
        return memberList.isOnline();
    }

    static void setOnline(MemberList memberList, Boolean online) {
        memberList.online = online;
    }

    static NetworkUtils getConnectivity(MemberList memberList) {
        return memberList.getConnectivity();
    }

    static AlertHelper getAlertHelper(MemberList memberList) {
        return memberList.getAlertHelper();
    }

    static SwipeRefreshLayout getSwipeRefresh(MemberList memberList) {
        return memberList.getSwipeRefresh();
    }

    static void loadMembersFromDb(MemberList memberList) {
        memberList.loadMembers();
    }

    static void fetchMembersFromServer(MemberList memberList) {
        memberList.fetchMembers();
    }

    /**
     * This returns the activity's own list object, not a copy, so a caller that changes it changes
     * this activity's list.
     */
    static List getMembers(MemberList memberList) {
        return memberList.getMembers();
    }

    static FarmerAdapter getAdapter(MemberList memberList) {
        return memberList.getAdapter();
    }

    static String getCoopId(MemberList memberList) {
        return memberList.getCoopId();
    }

    static String getTag() {
        return logTag;
    }

    /**
     * Provides access to the SessionPreferences instance from outside the class.
     *
     * @param memberList the current instance of MemberList.
     * @return SessionPreferences object.
     */
    static SessionPreferences getPrefs(MemberList memberList) {
        return memberList.getPrefs();
    }

    /**
     * Downloads a member's image from outside the class.
     *
     * @param member JSON data of the member.
     */
    static void loadMemberImage(MemberList memberList, JSONObject member) {
        memberList.loadImage(member);
    }

    /**
     * Stores a member's image from outside the class.
     *
     * @param bitmap image of the member.
     * @param memberId ID of the member record.
     */
    static void saveMemberImage(MemberList memberList, Bitmap bitmap, Integer memberId) {
        memberList.saveImage(bitmap,memberId);
    }

    /**
     * Shows the given members in the RecyclerView from outside the class.
     *
     * @param members Members to be shown.
     */
    static void showMembers(MemberList memberList, List members) {
        memberList.setupRecycler(members);
    }

    /**
     * Inserts a Member into the database from outside the class.
     *
     * @param member Member to be inserted.
     * @return The inserted Member.
     */
    static Product insertMember(Product member) {
        // This writes through the static database, so it works only after an instance has run
        // onCreate.
        return insertMemberRecord(member);
    }

    /**
     * Updates an existing Member in the database from outside the class.
     *
     * @param member Member to be updated.
     * @return The updated Member.
     */
    static Product updateMember(Product member) {
        return saveMemberRecord(member);
    }

    /**
     * Loads members from the database and updates the RecyclerView.
     *
     * This method uses an AsyncTask to load the member data from the local database.
     */
    private void loadMembers() {
        // The query runs off the UI thread, and onPostExecute rebuilds the RecyclerView with the
        // result on the UI thread.
        new AsyncTask<String, Void, List<Product>>() {
            @Override
            protected List<Product> doInBackground(String... params) {
                if (getCoopId() != null && !getCoopId().equals("")) {
                    return database.memberDao().getByCooperative(getCoopId());
                }
                return database.memberDao().getAll();
            }

            @Override
            protected void onPostExecute(List<Product> result) {
                // Once data is loaded, populate the RecyclerView
                showMembers(MemberList.this, result);
            }
        }.execute();
    }

    /**
     * Fetches members from the backend server via HTTP request.
     *
     * This method uses AsyncTask to fetch data from the server and hands the returned
     * JSON response to processResponse.
     */
    private void fetchMembers() {
        // This POSTs {"cooperative": coopId} with the saved token and returns the response body.
        // It returns null on an I/O error or an empty body, and onPostExecute then skips
        // processResponse.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... args) {
                InputStream inputStream;
                StringBuffer stringBuffer;
                String line;
                BufferedReader bufferedReader = null;
                HttpURLConnection connection = null;
                String requestJsonObj = null;

                // Construct the JSON request object with the cooperative ID
                JSONObject jsonObject = new JSONObject();
                try {
                    // If coopId is null, org.json's put removes the key, so the request body
                    // becomes {} instead of {"cooperative": null}.
                    jsonObject.put("cooperative", getCoopId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Open an HTTP connection to the farmer list endpoint
                    connection = (HttpURLConnection) (new URL("https://api.example/endpoint/member/list/")).openConnection();

                    // Set connection parameters
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    // The header value is the literal prefix "Token " followed by the token saved
                    // in preferences.
                    connection.setRequestProperty("Authorization", "Token " + getPrefs(MemberList.this).getStringPref("token"));

                    // Send the JSON request body
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                    requestJsonObj = jsonObject.toString();
                    System.out.println("AAAAA "+requestJsonObj);

                    bufferedWriter.write(requestJsonObj);
                    // The writer is buffered, so the JSON reaches the connection only once flush
                    // runs.
                    bufferedWriter.flush();


                    // HttpURLConnection throws here for error statuses (400 and up). That lands in
                    // the IOException catch, so a server error also yields null.
                    inputStream = connection.getInputStream();
                    stringBuffer = new StringBuffer();
                    if (inputStream == null) return null;
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while ((line = bufferedReader.readLine()) != null) stringBuffer.append(line + "\n");
                    // A reply with no lines at all is reported as null rather than as an empty
                    // string.
                    if (stringBuffer.length() == 0) return null;
                    requestJsonObj = stringBuffer.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The finally block also runs on the early returns above, so the connection is
                    // released on every path.
                    if (connection != null) connection.disconnect();
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            Log.e(MemberList.getTag(), "Error closing stream", e);
                        }
                    }
                }
                // By this point the variable holds the response body, not the request JSON it was
                // first used for.
                return requestJsonObj;
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismiss the loading dialog and process the response
                progressDialog.dismiss();
                // The dialog is dismissed whether or not the fetch succeeded, and only then is the
                // result handed on; a failed fetch (null) leaves the list as it is.
                if (result != null) processResponse(result);
            }
        }.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Downloads a member's image.
     *
     * This method fetches the image from a URL and saves it to the local SQLite database.
     *
     * @param respObj JSONObject containing member data.
     */
    private void loadImage(JSONObject respObj){
        String imgUrl;
        Integer memberId;
        try {
            // The "image" field is appended straight to the host, so it must be a path starting
            // with "/".
            imgUrl ="https://api.example"+respObj.getString("image");
            Log.e(logTag,"Image url"+imgUrl);
            // The id arrives as a string. A non-numeric value throws NumberFormatException, which
            // the JSONException catch does not handle.
            memberId = Integer.valueOf(respObj.getString("id"));

        }catch (JSONException e) {
            // This is rethrown unchecked, so a member missing "image" or "id" is not caught by
            // processResponse's JSONException handler.
            throw new RuntimeException(e);
        }
        // Fetching small images for preview
        ImageRequest smallImageRequest = new ImageRequest(imgUrl,
                new Response.Listener<Bitmap>() {
                    // Volley delivers responses on the main thread, so the compression and
                    // database write in saveImage run there.
                    @Override
                    public void onResponse(Bitmap response) {
                        // Preview image for small size
                        saveMemberImage(MemberList.this,response,memberId);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    // Failures are ignored, and the member simply keeps whatever image it had.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Passing 0 for both maximum width and height decodes the image at full size. RGB_565
        // takes 2 bytes per pixel, so a 1000×1000 image needs about 2 MB instead of 4 MB with
        // ARGB_8888, at the cost of transparency.
        requestQueue.add(smallImageRequest);
    }


    /**
     * Compresses a member's image as PNG and stores it on the member record.
     *
     * @param bitmap of image.
     */
    private void saveImage(Bitmap bitmap,Integer itemId){
        //insert image to sqlite
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, and Android ignores the quality value for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        // This requires a row with this id to exist already, because the result is used without a
        // null check.
        Product member = database.memberDao().findByCategoryId(itemId);
        member.setImage(imageInByte);
        database.memberDao().update(member);
    }

    /**
     * Sets up the RecyclerView with the given list of members.
     */
    private void setupRecycler(List<Product> products) {
        // Each call replaces the adapter and layout manager with new ones built from the given
        // list.
        adapter = new FarmerAdapter(this, products, this);
        // This tells RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true); // Optimize the RecyclerView for performance
        recyclerView.setAdapter(adapter); // Set the adapter to the RecyclerView
        layoutManager = new LinearLayoutManager(this); // Use a Linear layout
        recyclerView.setLayoutManager(layoutManager); // Set the layout manager on the RecyclerView
    }

    /**
     * Updates an existing member in the database
     * @param product the member object to be updated
     * @return the updated member object
     */
    private static Product saveMemberRecord(Product product) {
        database.memberDao().update(product);
        return product;
    }

    /**
     * Inserts a new member into the database
     *
     * @param member the member object to be inserted
     * @return the inserted farmer object
     */
    private static Product insertMemberRecord(Product member) {
        database.memberDao().insert(member);
        return member;
    }

    /**
     * Processes the response from the farmer list endpoint and inserts or updates the farmer data in the database
     *
     * @param response the JSON response from the server
     */
    public void processResponse(String response) {
        // This merges the server list into the database, matching rows by "member_id". Unknown
        // members are inserted; known ones are overwritten from an object built from scratch,
        // which keeps only the local id of the stored row.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // The response must be a top-level JSON array. Anything else throws straight
                    // into the catch, and nothing is stored.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every getString or getBoolean below throws if its key is absent. That
                        // ends the loop, but members written before the failing one stay saved.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        System.out.println(jsonObject.getString("county"));
                        Product member = database.memberDao().findByMemberId(jsonObject.getString("member_id"));
                        if(member==null) {
                            Product newFarmer = new Product();

                            // The server's "id" is stored in categoryId, and the local primary key
                            // is left to the database.
                            newFarmer.setCategoryId(Integer.valueOf(jsonObject.getString("id")));
                            newFarmer.setTags(jsonObject.getString("member_id"));
                            newFarmer.setNotes(jsonObject.getString("id_number"));
                            newFarmer.setOrigin(jsonObject.getString("gps_coodinates"));
                            newFarmer.setTitle(jsonObject.getString("card_number"));
                            newFarmer.setTaxable(jsonObject.getBoolean("own_phone"));
                            newFarmer.setEnabled(jsonObject.getBoolean("has_mobile_money"));
                            newFarmer.setDeleted(jsonObject.getBoolean("create_wallet"));
                            newFarmer.setInStock(jsonObject.getBoolean("is_handicap"));
                            newFarmer.setFeatured(jsonObject.getBoolean("is_refugee"));
                            newFarmer.setRegion(jsonObject.getString("village"));
                            // org.json's getString returns the text "null" for a JSON null. This
                            // check tells a missing region apart from a nested object, and that
                            // object must have an "id".
                            if(!jsonObject.getString("sub_county").equals("null")) {
                                newFarmer.setWeight((jsonObject.getJSONObject("sub_county").getString("id")));
                            }
                            if(!jsonObject.getString("county").equals("null")) {
                                newFarmer.setCode(jsonObject.getJSONObject("county").getString("id"));
                            }
                            if(!jsonObject.getString("district").equals("null")) {
                                newFarmer.setModel(jsonObject.getJSONObject("district").getString("id"));
                            }
                            newFarmer.setBarcode((jsonObject.getString("first_name")));
                            newFarmer.setSku(jsonObject.getString("surname"));
                            newFarmer.setUnit(jsonObject.getString("other_name"));
                            newFarmer.setImageUrl((jsonObject.getString("date_of_birth")));
                            if(!jsonObject.getString("cooperative").equals("null")) {
                                newFarmer.setStatus(jsonObject.getJSONObject("cooperative").getString("id"));
                            }
                            if(!jsonObject.getString("farmer_group").equals("null")) {
                                // Unlike the fields above, farmer_group is stored as its raw
                                // string form, not as a nested id.
                                newFarmer.setColor(jsonObject.getString("farmer_group"));
                            }
                            newFarmer.setSupplierName((jsonObject.getString("land_acreage")));
                            newFarmer.setQuantity((jsonObject.getString("product")));
                            newFarmer.setPrice((jsonObject.getString("phone_number")));
                            newFarmer.setBrand((jsonObject.getString("gender")));
                            newFarmer.setDescription((jsonObject.getString("coop_role")));
                            newFarmer.setExtra((jsonObject.getString("cpk_rid")));
                            newFarmer.setSummary((jsonObject.getString("passcode")));
                            newFarmer.setReference((jsonObject.getString("consent_id")));
                            newFarmer.setManufacturer((jsonObject.getString("consumer_device_id")));
                            newFarmer.setSubtitle((jsonObject.getString("create_date")));
                            newFarmer.setActive(true);
                            insertMember(newFarmer);

                            // The image download starts only after the row has been written, so
                            // saveImage has a row to update when the bitmap arrives.
                            loadMemberImage(MemberList.this,jsonObject);
                        }
                        else{
                            Product updateFarmer = new Product();
                            updateFarmer.setCategoryId(Integer.valueOf(jsonObject.getString("id")));
                            updateFarmer.setTags(jsonObject.getString("member_id"));
                            updateFarmer.setNotes(jsonObject.getString("id_number"));
                            updateFarmer.setOrigin(jsonObject.getString("gps_coodinates"));
                            updateFarmer.setTitle(jsonObject.getString("card_number"));
                            updateFarmer.setTaxable(jsonObject.getBoolean("own_phone"));
                            updateFarmer.setEnabled(jsonObject.getBoolean("has_mobile_money"));
                            updateFarmer.setDeleted(jsonObject.getBoolean("create_wallet"));
                            updateFarmer.setInStock(jsonObject.getBoolean("is_handicap"));
                            updateFarmer.setFeatured(jsonObject.getBoolean("is_refugee"));
                            updateFarmer.setRegion(jsonObject.getString("village"));
                            if(!jsonObject.getString("sub_county").equals("null")) {
                                updateFarmer.setWeight((jsonObject.getJSONObject("sub_county").getString("id")));
                            }
                            if(!jsonObject.getString("county").equals("null")) {
                                updateFarmer.setCode(jsonObject.getJSONObject("county").getString("id"));
                            }
                            if(!jsonObject.getString("district").equals("null")) {
                                updateFarmer.setModel(jsonObject.getJSONObject("district").getString("id"));
                            }
                            updateFarmer.setBarcode((jsonObject.getString("first_name")));
                            updateFarmer.setSku(jsonObject.getString("surname"));
                            updateFarmer.setUnit(jsonObject.getString("other_name"));
                            updateFarmer.setImageUrl((jsonObject.getString("date_of_birth")));
                            if(!jsonObject.getString("cooperative").equals("null")) {
                                updateFarmer.setStatus(jsonObject.getJSONObject("cooperative").getString("id"));
                            }
                            if(!jsonObject.getString("farmer_group").equals("null")) {
                                updateFarmer.setColor(jsonObject.getString("farmer_group"));
                            }
                            updateFarmer.setSupplierName((jsonObject.getString("land_acreage")));
                            updateFarmer.setQuantity((jsonObject.getString("product")));
                            updateFarmer.setPrice((jsonObject.getString("phone_number")));
                            updateFarmer.setBrand((jsonObject.getString("gender")));
                            updateFarmer.setDescription((jsonObject.getString("coop_role")));
                            updateFarmer.setExtra((jsonObject.getString("cpk_rid")));
                            updateFarmer.setSummary((jsonObject.getString("passcode")));
                            updateFarmer.setReference((jsonObject.getString("consent_id")));
                            updateFarmer.setManufacturer((jsonObject.getString("consumer_device_id")));
                            updateFarmer.setSubtitle((jsonObject.getString("create_date")));
                            updateFarmer.setActive(true);
                            // Copying the stored row's local id makes the update replace that row
                            // instead of creating a new one.
                            updateFarmer.setId(member.getId());
                            updateMember(updateFarmer);

                            loadMemberImage(MemberList.this,jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This always reports success, even after a parse error.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The list is reloaded from the database after every run, so whatever was saved
                // before a failure still shows.
                loadMembersFromDb(MemberList.this);
            }
        }.execute();
    }
}
