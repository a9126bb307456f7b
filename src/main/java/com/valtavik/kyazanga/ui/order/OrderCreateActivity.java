/*
 * Builds a new cooperative order for one member and posts it to a remote endpoint as JSON. The
 * screen loads the item catalogue into a spinner, and the quantity, unit price and line total
 * fields are kept in step as the user types or picks an item. Each press of Add checks the fields,
 * appends an OrderItem to the shared orderItems list and rebuilds the list view, after which the
 * order amount label is recomputed from every line price. The Save menu action turns that list,
 * the chosen date and the amount label into one JSON body and sends it with the session token. A
 * reply with status OK returns to the order list screen.
 */
package com.valtavik.kyazanga.ui.order;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.OrderItemAdapter;
import com.valtavik.kyazanga.models.Item;
import com.valtavik.kyazanga.models.OrderItem;
import com.valtavik.kyazanga.utils.DividerItemDecoration;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;
import com.valtavik.kyazanga.utils.AlertHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One instance serves one member, whose id and name must arrive as intent extras; everything else
 * it needs is read from the layout, session preferences and network replies.
 */
public class OrderCreateActivity extends AppCompatActivity {
    private static final String TAG = "OrderCreateActivity";
    TextView memberLabel, orderAmountText;
    EditText dateField, quantityField, unitPriceField, totalPriceField;
    MaterialSpinner itemSpinner;
    Button addButton;
    OrderItemAdapter orderItemAdapter;
    private AlertHelper alertHelper;

    private RequestQueue requestQueue;
    ProgressDialog progressDialog;
    private SessionPreferences sessionManager;
    private NetworkUtils networkUtil;
    /**
     * Computed once in onCreate and never refreshed, so regaining a connection later does not make
     * loadItems fetch the catalogue.
     */
    private Boolean isOnline = false;
    /**
     * Stays null until the item list reply arrives, and the Add button treats null as "catalogue
     * not loaded".
     */
    Item selectedItem;
    /**
     * The same list object is handed to every adapter built by the Add button, so lines added
     * earlier stay visible when the adapter is rebuilt.
     */
    List<OrderItem> orderItems;
    String memberId;

    /**
     * Shared by the date picker and updateDateText; it starts at the moment the activity is
     * created.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Recomputed from scratch by updateTotal each time rather than adjusted per line, so removals
     * need no special handling.
     */
    float total = 0;
    private RecyclerView itemsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The progress dialog is shown here, when the request is built, and both listeners below
     * dismiss it, so each path that finishes the request hides it again.
     */
    private JsonObjectRequest createOrderRequest(JSONObject postData) {
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://coop.example/endpoint/order/create/", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG, "Response: " + response.toString());

                    // A reply without a status key is read as field validation errors instead; a
                    // status other than OK or ERROR shows nothing and only dismisses the dialog.
                    if (response.has("status")) {
                        String status = response.getString("status");
                        if (status.equals("OK")) {
                            Toast.makeText(OrderCreateActivity.this, response.getString("response"), Toast.LENGTH_LONG).show();


                            // CLEAR_TOP brings back an order list already on the back stack rather
                            // than stacking a second copy, and finish removes this form so Back
                            // does not return to it.
                            Intent intent = new Intent(OrderCreateActivity.this, OrderListActivityktl.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();
                        }

                        if (status.equals("ERROR")) {
                            alertHelper.showAlert("Error", response.getString("response"));
                        }
                    } else { // json errors

                        // Each key is taken as a field name whose value is a one-element array of
                        // messages; the messages are joined, one per line, into a single alert.
                        Iterator keys = response.keys();

                        StringBuffer errorMessage = new StringBuffer();
                        while (keys.hasNext()) {
                            String errorHeads = (String) keys.next();

                            try {

                                // For example a value ["This field is required."] becomes This
                                // field is required. after the substring below.
                                String value = response.get(errorHeads).toString();
                                // Strip the two leading and two trailing characters (brackets and quotes)

                                value = value.substring(2, value.length() - 2);

                                errorMessage.append(value);
                                errorMessage.append("\r\n");
                                Log.v(TAG, "" + value);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }


                        alertHelper.showAlert("Error", errorMessage.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.v(TAG, "" + error);
                Toast.makeText(OrderCreateActivity.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            // Volley calls this when the request is sent, so the token is read from session
            // preferences at send time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");


                header.put("Authorization", "Token " + sessionManager.getStringPref("token"));
                return header;
            }
        };
        System.out.print(request);
        return request;
    }

    /**
     * The yyyy-MM-dd text is what submitOrder later extends with a time, so changing this pattern
     * changes the order_date sent to the server; the English locale keeps the digits Latin on any
     * device setting.
     */
    private void updateDateText() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        dateField.setText(sdf.format(calendar.getTime()));
    }

    /**
     * isOnline holds the hasInternet result from onCreate. The item request is sent only when
     * that was true; otherwise the alert is shown and nothing loads.
     */
    public void loadItems() {


        if (!isOnline) {

            alertHelper.showAlert("Error!", "Items not Loaded. Please connect to the internet!");
            return;

        } else {
            // The list is asked for with a POST and no body, authorised only by the token header
            // set below.
            JsonArrayRequest itemsRequest = new JsonArrayRequest(Request.Method.POST,
                    "https://coop.example/endpoint/item/list/", null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                Log.d(TAG, response.toString());
                                JSONArray jsonArray = new JSONArray(response.toString());
                                JSONObject finalObj = new JSONObject();


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject;
                                    jsonObject = jsonArray.getJSONObject(i);
                                    finalObj.put("id", jsonObject.getInt("id"));
                                    finalObj.put("name", jsonObject.getString("name"));
                                    finalObj.put("price", jsonObject.getString("price"));


                                }

                                Gson gson = new Gson();
                                // Gson maps the whole reply array straight onto Item objects, so
                                // the field names in the JSON must match the Item model.
                                Item[] itemsLoad = gson.fromJson(jsonArray.toString(), Item[].class);
                                itemSpinner.setItems(itemsLoad);
                                //select default
                                if (itemSpinner != null) {
                                    // The first item is chosen as the default so the unit price
                                    // field is filled before the user touches the spinner.
                                    selectedItem = (Item) itemSpinner.getItems().get(0);
                                    unitPriceField.setText(selectedItem.getPrice());


                                    Log.v(TAG, "Collection_date " + selectedItem.getName());
                                }
                                // A new pick replaces the unit price and recomputes the line total
                                // from whatever quantity is already typed.
                                itemSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                                        selectedItem = (Item) item;
                                        unitPriceField.setText(selectedItem.getPrice());
                                        try {

                                        // With quantity 3 and unit price 50 this gives 150.0;
                                        // empty or non-numeric text throws, and the catch clears
                                        // the total instead.
                                        float total_price =  Float.parseFloat(quantityField.getText().toString()) * Float.parseFloat(unitPriceField.getText().toString());

                                        totalPriceField.setText("" + total_price);
                                        }
                                        catch (Exception e){
                                            totalPriceField.setText("");
                                            e.printStackTrace();


                                        }

                                    }

                                });

                            } catch (Exception e) {
                                // Any parsing failure is only logged, which leaves selectedItem
                                // null so the Add button keeps refusing to add lines.
                                Log.d(TAG, "Error: " + e.getMessage(), e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error: " + error.getMessage(), error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("Authorization", "Token " + sessionManager.getStringPref("token"));

                    return params;
                }
            };

            // Adding request to queue
            Volley.newRequestQueue(this).add(itemsRequest);


        }


    }

    /**
     * Adds every line price as a float and writes the sum to the order amount label, which
     * submitOrder then sends as the order price; lines priced 150.0 and 75.5 show 225.5.
     */
    public void updateTotal(){
        total = 0;
        for (int i= 0 ; i< orderItems.size(); i++){
            total += Float.parseFloat(orderItems.get(i).getPrice());
        }

        orderAmountText.setText(Float.toString(total));
    }

    /**
     * Sends whatever lines are in orderItems, including none, since no count check happens here.
     */
    public void submitOrder() {
        String order_date = dateField.getText().toString();
        String coop_id = sessionManager.getStringPref("coop_id");
        // A fresh random reference is made on every call, so saving twice sends two orders with
        // different references.
        String order_reference = UUID.randomUUID().toString();
        // The amount comes from the label, not the total field, so it reflects the last
        // updateTotal call.
        String order_amount = orderAmountText.getText().toString();

        try {
            JSONObject postParam = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < orderItems.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("item",orderItems.get(i).getItem());
                jsonObj.put("quantity",orderItems.get(i).getQuantity());
                jsonObj.put("unit_price",orderItems.get(i).getUnitPrice());
                jsonObj.put("price",orderItems.get(i).getPrice());


                jsonArray.put(jsonObj);
            }

            postParam.put("member", memberId);
            postParam.put("status", "PENDING");
            // The date field holds only yyyy-MM-dd, so midnight is appended to give the server a
            // full date and time.
            postParam.put("order_date", order_date + " 00:00:00");
            postParam.put("cooperative", coop_id);
            postParam.put("order_reference", order_reference);
            postParam.put("order_price", order_amount);


            postParam.put("item", jsonArray);


            Log.v(TAG, "POst Data" + postParam.toString());
            // A new queue is created for each submission.
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(createOrderRequest(postParam));
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setTitle("Order Create");

        // Both extras are read without a null check, so the starting intent must carry an int id
        // and a name.
        memberId = String.valueOf(getIntent().getExtras().getInt("id"));
        String memberName = getIntent().getExtras().getString("name");
        memberLabel = findViewById(R.id.txtMember);
        dateField = findViewById(R.id.edtOrderDate);
        quantityField = findViewById(R.id.edtQuantity);
        unitPriceField = findViewById(R.id.edtUnitPrice);
        totalPriceField = findViewById(R.id.edtTotalPrice);
        orderAmountText = findViewById(R.id.txtOrderAMount);
        itemSpinner = findViewById(R.id.spinnerItem);
        addButton = findViewById(R.id.btnAdd);
        itemsRecyclerView = findViewById(R.id.rvOrderCreate);


        alertHelper = new AlertHelper(this);
        sessionManager = new SessionPreferences(this);
        networkUtil = new NetworkUtils();
        // Checked once here; loadItems relies on this value being set before it runs.
        isOnline = NetworkUtils.hasInternet(this);
        progressDialog = new ProgressDialog(this);

        memberLabel.setText(memberName);


        // Only the picked year, month and day are written into the calendar, so the time of day it
        // held at creation stays unchanged.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateText();

            }
        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(OrderCreateActivity.this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // The maximum is the date the calendar holds when the picker opens: on first open
                // that is today, and after a pick it is the picked date.
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // Created before loadItems and before any listener can run, since the Add button and
        // updateTotal both read it.
        orderItems = new ArrayList<>();


        // This must run after alertHelper, sessionManager and isOnline are set, since it reads
        // all three.
        loadItems();

        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The new text is parsed directly rather than read back from the field, because
                // the field may not hold it yet while this callback runs.
                if (charSequence != null) {
                try {
                    float total_price =  Float.parseFloat("" +charSequence ) * Float.parseFloat(unitPriceField.getText().toString());


                    totalPriceField.setText("" + total_price);

                }
                catch (Exception e){
                    // An empty quantity, such as after the field is cleared, throws here and
                    // leaves the total blank, which the Add check then reports as missing.
                    totalPriceField.setText("");
                    e.printStackTrace();


                }
            }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               OrderItem orderItem = new OrderItem();

                // A null selection means the catalogue never loaded, so no line is built and the
                // same alert as in loadItems is shown.
                if (selectedItem == null) {
                    alertHelper.showAlert("Error!", "Items not Loaded. Please connect to the internet!");
                    return;
                }
                String item = selectedItem.getName();
                String quantity = quantityField.getText().toString();
                String date = dateField.getText().toString();
                String unitPrice = unitPriceField.getText().toString();
                String price = totalPriceField.getText().toString();

                // Reset errors.
                quantityField.setError(null);
                dateField.setError(null);
                unitPriceField.setError(null);
                totalPriceField.setError(null);


                boolean cancel = false;
                View focusView = null;

                // All four checks run so every empty field gets its error mark; each overwrites
                // focusView, so focus ends on the last failing one in the order quantity, date,
                // unit price, total.
                if (TextUtils.isEmpty(quantity)) {
                    quantityField.setError(getString(R.string.error_field_required));
                    focusView = quantityField;
                    cancel = true;
                }
                if (TextUtils.isEmpty(date)) {
                    dateField.setError(getString(R.string.error_field_required));
                    focusView = dateField;
                    cancel = true;
                }
                if (TextUtils.isEmpty(unitPrice)) {
                    unitPriceField.setError(getString(R.string.error_field_required));
                    focusView = unitPriceField;
                    cancel = true;
                }
                if (TextUtils.isEmpty(price)) {
                    totalPriceField.setError(getString(R.string.error_field_required));
                    focusView = totalPriceField;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; focus the last field with an error.
                    focusView.requestFocus();
                } else {

                        orderItem.setItem(selectedItem.getId());
                        orderItem.setName(item);
                        orderItem.setQuantity(quantity);
                        orderItem.setDate(date);
                        orderItem.setUnitPrice(unitPrice);
                        orderItem.setPrice(price);
                        orderItems.add(orderItem);


                        // A new adapter and layout manager are made on each add, over the same
                        // shared list, so the view shows every line added so far.
                        orderItemAdapter = new OrderItemAdapter(OrderCreateActivity.this, orderItems);
                        itemsRecyclerView.setHasFixedSize(true);
                        // The divider is added only when none exists yet, which keeps repeated
                        // adds from stacking dividers.
                        if (itemsRecyclerView.getItemDecorationCount() == 0)
                            itemsRecyclerView.addItemDecoration(new DividerItemDecoration(OrderCreateActivity.this));
                        itemsRecyclerView.setAdapter(orderItemAdapter);
                        layoutManager = new LinearLayoutManager(OrderCreateActivity.this);

                        itemsRecyclerView.setLayoutManager(layoutManager);

                    // This observer is attached to the adapter built just above, so line removals
                    // made through that adapter recompute the total.
                    RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                        }

                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            updateTotal();
                        }

                        @Override
                        public void onItemRangeRemoved(int positionStart, int itemCount) {
                            updateTotal();
                        }

                    };

                    // The observer recomputes the total when a line's cancel icon removes it.
                    // updateTotal is also called directly because the add above notifies nothing.
                    orderItemAdapter.registerAdapterDataObserver(adapterDataObserver);
                    updateTotal();

                        // Quantity and line total are cleared for the next line, while the item,
                        // unit price and date stay as they were.
                        quantityField.setText(null);
                        totalPriceField.setText(null);

                    }

                }

        });

    }




    /**
     * The inflated menu supplies the Save action that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The action bar up arrow, enabled in onCreate, closes the form without sending
            // anything.
            case android.R.id.home:
                finish();
                return true;
            // Save sends the order at once with whatever lines and date are present; the per-line
            // checks of the Add button are the only validation before this.
            case R.id.menuSave:

                Log.v(TAG,orderItems.toString());

                submitOrder();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
