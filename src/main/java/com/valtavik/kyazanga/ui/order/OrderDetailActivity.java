/*
 * Shows the items and header details of one order and lets the user move that order to its next
 * status. onCreate reads the order number from the intent extras and checks connectivity once.
 * loadOrderItems then fetches the item list on a background task and hands the JSON to showItems,
 * which fills the header text views, records orderStatus and binds the list. invalidateOptionsMenu
 * makes onCreateOptionsMenu show the actions that match that status, and choosing one calls
 * updateOrderStatus, which posts through Volley and refreshes orderStatus and the menu from the
 * reply. progressDialog, hasInternet and sessionManager are set in onCreate, so onCreate must run
 * before either request.
 */
package com.valtavik.kyazanga.ui.order;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.OrderItemAdapter;
import com.valtavik.kyazanga.models.OrderItem;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.DividerItemDecoration;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends AppCompatActivity {

    private static final String TAG = "OrderDetailActivity";

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SessionPreferences sessionManager;
    private NetworkUtils connectionChecker;

    ProgressDialog progressDialog;
    TextView memberText;
    TextView phoneNumberText;
    TextView totalText;
    TextView cooperativeText;
    TextView locationText;
    TextView referenceText;
    OrderItemAdapter adapter;
    private AlertHelper alertHelper;
    /**
     * Null until a response is parsed, so until then the menu shows no status actions. It is set
     * by showItems from the nested order and later by updateOrderStatus from the status reply.
     */
    String orderStatus;
    /**
     * Order number taken from the intent extra "order", and appended to both request URLs.
     */
    int order;
    /**
     * Sampled once in onCreate and not refreshed, so updateOrderStatus judges connectivity as it
     * was when the screen opened.
     */
    private Boolean hasInternet = false;

    /**
     * Each array element is one order item with nested order, member, item and supplier objects.
     * The header views are overwritten for every element, so with several elements the last one's
     * values stay on screen.
     */
    private void showItems(String jsonRes)
    {

        OrderItem orderItem;
        List<OrderItem> items;
        items = new ArrayList<OrderItem>();

        try {
            // a failed request yields no data; show an empty list then
            JSONArray itemsArray = new JSONArray(jsonRes != null ? jsonRes : "[]");


            Log.v(TAG, "Loading Order Items...");

            // If any key is missing, a JSONException leaves the loop early. The items parsed
            // before it are still shown, because the adapter is bound after the catch.
            for (int i = 0; i < itemsArray.length(); i++) {
                // Read JSON

                JSONObject orderItemJson = itemsArray.getJSONObject(i);
                orderItem = new OrderItem();

                // assign values
                orderItem.setQuantity(orderItemJson.getString("quantity"));
                orderItem.setUnitPrice(orderItemJson.getString("unit_price"));
                orderItem.setPrice(orderItemJson.getString("price"));

                // order object
                JSONObject orderJson = new JSONObject(orderItemJson.getString("order"));
                // member object
                JSONObject memberJson = new JSONObject(orderJson.getString("member"));
                // item object
                JSONObject itemJson = new JSONObject(orderItemJson.getString("item"));

                orderItem.setId(itemJson.getInt("id"));
                orderItem.setName(itemJson.getString("name"));

                // supplier object
                JSONObject supplierJson = new JSONObject(itemJson.getString("supplier"));
                orderItem.setSupplierName(supplierJson.getString("name"));

                // Overwritten on each element, so the last element's order status is the one the
                // menu uses.
                orderStatus = orderJson.getString("status");
                // Load order details
                referenceText.setText(orderJson.getString("order_reference"));
                // Shown surname first, for example "Surname Firstname".
                memberText.setText(memberJson.getString("surname") + " " + memberJson.getString("first_name"));
                phoneNumberText.setText(memberJson.getString("phone_number"));
                totalText.setText(orderJson.getString("order_price"));
                locationText.setText(memberJson.getString("district"));
                // cooperative
                JSONObject cooperativeJson = new JSONObject(orderJson.getString("cooperative"));
                cooperativeText.setText(cooperativeJson.getString("name"));

                // add to the order items list
                items.add(orderItem);
                // Asks the action bar to rebuild its menu, so onCreateOptionsMenu reads the
                // orderStatus just stored.
                invalidateOptionsMenu();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even on empty or failed input, so the list is always bound. Each call adds another
        // divider decoration, and here showItems runs once per activity, from onPostExecute.
        adapter = new OrderItemAdapter(this, items);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void loadOrderItems(int order)
    {

        class GetData extends AsyncTask<Integer, String, String> {

            /**
             * Runs on the UI thread, so the dialog and views can be touched here. data is null
             * when the request failed or returned nothing.
             */
            @Override
            protected void onPostExecute(String data){
                progressDialog.dismiss();
                showItems(data);
            }


            @Override
            protected String doInBackground(Integer... params) {
                Integer orderNumber = params[0];
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                // The order number goes in the path, for example order 42 gives
                // ".../oitem/list/42/".
                String urlStr = "https://backend.example/endpoint/order/oitem/list/" + orderNumber + "/";

                try
                {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();

                    // The list is requested with POST and an empty body. setDoOutput is needed so
                    // that getOutputStream can open that body.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept","application/json");
                    // Uses the token saved in session preferences, sent as "Token <value>", the
                    // same scheme updateOrderStatus uses.
                    conn.setRequestProperty("Authorization", "Token " + sessionManager.getStringPref("token"));

                    // send an empty request body
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));
                    wr.close();

                    // HttpURLConnection throws an IOException here for HTTP error codes. That
                    // lands in the catch below and ends in a null result, so the screen shows an
                    // empty list.
                    InputStream stream = conn.getInputStream();

                    StringBuffer buffer = new StringBuffer();
                    if (stream == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                        // But it does make debugging a *lot* easier if you print out the completed
                        // buffer for debugging.
                        buffer.append(line + "\n");
                    }

                    // An empty body is returned as null rather than "", so showItems treats it
                    // like a failed request.
                    if (buffer.length() == 0) {
                        // Stream was empty.  No point in parsing.
                        return null;
                    }

                    String result = buffer.toString();
                    Log.i(TAG, result);
                    return result;

                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The finally block runs on every path, including the early returns, so the
                    // connection is always disconnected.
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
                // Only reached after an IOException.
                return null;
            }
        }
        // The order number becomes params[0] in doInBackground.
        new GetData().execute(order);
    }

    /**
     * url is a status endpoint base ending in a slash. The order number and a trailing slash are
     * appended, so ".../status/accept/" with order 42 becomes ".../status/accept/42/".
     */
    public void updateOrderStatus(String url)
    {
        progressDialog.setMessage("Updating, please wait..");
        progressDialog.setCancelable(false);
        // Relies on the value cached in onCreate. The message and cancelable flag are set first,
        // so they apply to the dialog shown below.
        if(!hasInternet) {
            alertHelper.showError("Error!", "Items not Loaded. Please connect to the internet!");
            progressDialog.dismiss();
            return;
        }
        progressDialog.show();

        // A null body is sent. The reply must be a JSON array, or Volley reports it through the
        // error listener.
        JsonArrayRequest statusRequest = new JsonArrayRequest(Request.Method.POST, url + order + "/", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    // Log the response
                    Log.d(TAG, response.toString());
                    // The new status is read from the first element. An empty array throws, the
                    // catch logs it, and orderStatus and the menu stay unchanged.
                    orderStatus = response.getJSONObject(0).getString("status");
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    Log.d(TAG, "Error: " + e.getMessage(), e);
                }
                // Placed after the try/catch, so the dialog closes whether parsing worked or not.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the status is left as it was. Only the dialog is
                // closed.
                Log.d(TAG, "Error: " + error.getMessage(), error);
                progressDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Token " + sessionManager.getStringPref("token"));
                return headers;
            }

        };


        // A new queue is created on every status change. The request runs asynchronously, and its
        // listeners are delivered on the main thread.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(statusRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Order Detail");
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, and that 0 would then be used as the order
        // number.
        order = extras.getInt("order");

        // alerts
        alertHelper = new AlertHelper(this, this);
        // Network connectivity
        connectionChecker = new NetworkUtils();
        // Connectivity is checked once here. hasInternet is not updated later in this class.
        hasInternet = NetworkUtils.isOnline(this);
        // Session manager
        sessionManager = new SessionPreferences(this);

        recyclerView = findViewById(R.id.recycleViewItems);
        // Must exist before loadOrderItems and updateOrderStatus, because both show or dismiss it.
        progressDialog = new ProgressDialog(this);

        memberText = findViewById(R.id.txtMember);
        phoneNumberText = findViewById(R.id.txtPhoneNumber);
        locationText = findViewById(R.id.txtLocation);
        totalText = findViewById(R.id.txtTotalAmount);
        cooperativeText = findViewById(R.id.txtCooperative);
        referenceText = findViewById(R.id.txtReference);

        progressDialog.setMessage("Loading, please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // When offline, no request is made, so orderStatus stays null and no status actions
        // appear.
        if(!hasInternet) {
            progressDialog.dismiss();
            alertHelper.showInfo("Info", "You do not have internet access!");
            return;
        }

        loadOrderItems(order);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_edetail_menu, menu);
        MenuItem collected = menu.findItem(R.id.menuCollected);
        MenuItem accept = menu.findItem(R.id.menuAccept);
        MenuItem reject = menu.findItem(R.id.menuReject);

        // default
        accept.setVisible(false);
        reject.setVisible(false);
        collected.setVisible(false);

        // All three actions stay hidden until a status is known.
        if(orderStatus != null) {

            // "SHIP" offers accept and reject, and "ACCEPT_DELIVERY" offers collected. Any other
            // status shows no action.
            if (orderStatus.equals("SHIP")) {
                accept.setVisible(true);
                reject.setVisible(true);
            }
            if (orderStatus.equals("ACCEPT_DELIVERY")) {
                collected.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String urlStr = "";
        // Each status action maps to its endpoint base, and updateOrderStatus appends the order
        // number to it.
        switch (item.getItemId()){
            case R.id.menuCollected:
                urlStr = "https://backend.example/endpoint/status/collect/";
                updateOrderStatus(urlStr);
                return true;
            case R.id.menuAccept:
                urlStr = "https://backend.example/endpoint/status/accept/";
                updateOrderStatus(urlStr);
                return true;
            case R.id.menuReject:
                urlStr = "https://backend.example/endpoint/status/reject/";
                updateOrderStatus(urlStr);
                return true;
            case android.R.id.home:
                // The action-bar up button closes this screen instead of navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
