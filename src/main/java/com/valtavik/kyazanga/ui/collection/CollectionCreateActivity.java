/*
 * Records a produce collection for a farmer and posts it to the server. onCreate reads the farmer
 * from the launching intent. It also fills a product spinner from price lists cached in session
 * preferences, and wires listeners that keep the total price equal to quantity times unit price.
 * The save button runs validateAndSubmit, which checks the required fields, builds a JSON payload
 * and queues the request that createRequest builds. On an OK reply the payload and the raw
 * response go to CollectionDetail and this screen closes; other replies become alerts. onCreate
 * sets up the shared fields selectedPrice, calendar and progressDialog, and the later callbacks
 * read them.
 */
package com.valtavik.kyazanga.ui.collection;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.ProduceVariation;
import com.valtavik.kyazanga.models.ProductVariationPrice;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CollectionCreateActivity extends AppCompatActivity {

    private static final String TAG = CollectionCreateActivity.class.getSimpleName();
    TextView memberNameView;
    /**
     * Holds the chosen collection date. It starts at the current time, sets where the date picker
     * opens, and is what formatDateField writes into the field.
     */
    Calendar calendar = Calendar.getInstance();
    private EditText collectionDateField;
    private EditText nameField;
    private EditText phoneNumberField;
    private EditText quantityField;
    private EditText totalPriceField;
    private EditText unitPriceField;
    /**
     * Price entry currently chosen in the spinner. It supplies the product id and name for the
     * payload and the default unit price.
     */
    private ProductVariationPrice selectedPrice;
    ProgressDialog progressDialog;
    AlertHelper alertHelper;
    Button saveButton;
    /**
     * True when the farmer is a cooperative member; the name and phone fields are read only for
     * non-members.
     */
    Boolean isMember = false;
    /**
     * Sampled once in onCreate, so the save button does not notice a connection that is lost or
     * gained later.
     */
    Boolean isOnline = false;
    String memberName, farmerId, memberId;
    MaterialSpinner productSpinner;
    SessionPreferences sessionStore;
    NetworkUtils networkUtils;
    private RequestQueue requestQueue;

    /**
     * Shows the progress dialog and builds a POST carrying payload, but does not queue it; the
     * caller adds it to the queue. The success path and the error listener both dismiss the
     * dialog.
     */
    private JsonObjectRequest createRequest(JSONObject payload) {
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/endpoint/collection/create/", payload,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.v(TAG, "Response: " + response.toString());

                            // A reply with a status field is a handled outcome. A reply without
                            // one is read as a map from field names to lists of error messages.
                            if (response.has("status")) {
                                String status = response.getString("status");
                                // On success the submitted payload and the whole response travel
                                // as strings to CollectionDetail, which reads the totals from
                                // response.data. finish removes this form, so Back does not return
                                // to it.
                                if (status.equals("OK")) {
                                    Toast.makeText(CollectionCreateActivity.this, response.getString("response"), Toast.LENGTH_LONG).show();
                                    String collectionData = response.getString("data");
                                    Intent intent = new Intent(CollectionCreateActivity.this, CollectionDetail.class);
                                    // If CollectionDetail is already in the task, the activities
                                    // above it are cleared rather than stacked.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("collection", payload.toString());
                                    intent.putExtra("data", response.toString());
                                    startActivity(intent);
                                    finish();

                                }

                                // A status other than OK or ERROR shows nothing, though the dialog
                                // is still dismissed below.
                                if (status.equals("ERROR")) {
                                    String errorMessage = response.getString("response");
                                    alertHelper.showAlert("Error", errorMessage);
                                }
                            } else {

                                // Each key's message is added to one alert, one message per line.
                                Iterator<String> keys = response.keys();
                                StringBuffer stringBuffer = new StringBuffer();
                                while (keys.hasNext()) {
                                    String keyValue = keys.next();
                                    try {
                                        // Field errors arrive as lists; strip the surrounding brackets and quotes
                                        String value = response.get(keyValue).toString();
                                        // Example: the list text ["Required."] is 13 characters
                                        // long, and substring(2, 11) yields Required.
                                        String newValue = value.substring(2, value.length() - 2);
                                        stringBuffer.append(newValue);
                                        stringBuffer.append("\r\n");
                                        Log.v(TAG, "" + newValue);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                alertHelper.showAlert("Error", stringBuffer.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after each parsed branch, including after finish on success.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes network failures and non-2xx replies here, so only a generic toast
                // appears and any message from the server is dropped.
                progressDialog.dismiss();
                Log.v(TAG, "" + error);
                Toast.makeText(CollectionCreateActivity.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Token " + sessionStore.getStringPref("token"));
                return params;
            }
        };
        System.out.print(request);
        return request;
    }

    /**
     * Reads the whole form and marks each empty required field. Only when all four are filled does
     * it build the payload and queue it on a new request queue. Any exception outside the JSON
     * step is printed and the tap has no visible effect.
     */
    private void validateAndSubmit() {
        try {
            String collectionDate = collectionDateField.getText().toString();
            String coopId = sessionStore.getStringPref("coop_id");
            boolean isMemberValue = isMember;
            String name = "";
            String phoneNumber = "";
            // Members are identified by memberId alone, so for them name and phone go out as empty
            // strings.
            if (!isMember) {
                name = nameField.getText().toString();
                phoneNumber = phoneNumberField.getText().toString();
            }
            // Every submit makes a fresh random reference, so resubmitting after a failure sends a
            // different reference.
            String collectionReference = UUID.randomUUID().toString();
            String product = selectedPrice.getProduct();
            String productName = selectedPrice.getProduct__name();
            String quantity = quantityField.getText().toString();
            String unitPrice = unitPriceField.getText().toString();
            String totalPrice = totalPriceField.getText().toString();
            boolean cancel = false;
            View focusView = null;

            collectionDateField.setError(null);
            quantityField.setError(null);
            totalPriceField.setError(null);

            // Every check runs, so all empty fields get an error. focusView ends on the last empty
            // field in the order date, quantity, unit price, total.
            if (TextUtils.isEmpty(collectionDate)) {
                collectionDateField.setError(getString(R.string.error_field_required));
                focusView = collectionDateField;
                cancel = true;
            }

            if (TextUtils.isEmpty(quantity)) {
                quantityField.setError(getString(R.string.error_field_required));
                focusView = quantityField;
                cancel = true;
            }

            if (TextUtils.isEmpty(unitPrice)) {
                unitPriceField.setError(getString(R.string.error_field_required));
                focusView = unitPriceField;
                cancel = true;
            }
            if (TextUtils.isEmpty(totalPrice)) {
                totalPriceField.setError(getString(R.string.error_field_required));
                focusView = totalPriceField;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {

                JSONObject collection = new JSONObject();
                try {
                    // The picker gives only a day, so midnight is appended to send a full
                    // timestamp.
                    collection.put("collection_date", collectionDate + " 00:00:00");
                    collection.put("cooperative", coopId);
                    collection.put("is_member", isMemberValue);
                    // member is sent for members and non-members alike; it is whatever id the
                    // intent carried, or 0 when the intent had none.
                    collection.put("member", memberId);
                    collection.put("name", name);
                    collection.put("phone_number", phoneNumber);
                    collection.put("product", product);
                    collection.put("product_name", productName);
                    // Quantity and both prices are sent as the text typed, not as numbers.
                    collection.put("quantity", quantity);
                    collection.put("unit_price", unitPrice);
                    collection.put("total_price", totalPrice);
                    collection.put("collection_reference", collectionReference);
                    Log.v(TAG, "JSON POST" + collection.toString());

                    requestQueue = Volley.newRequestQueue(this);
                    requestQueue.add(createRequest(collection));
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertHelper.showAlert("Error", "Request Failed.");

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes calendar into the date field as year, month and day. The fixed English locale keeps
     * the output the same whatever the device language.
     */
    private void formatDateField() {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        collectionDateField.setText(sdf.format(calendar.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_create);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Collection");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The launching intent must carry extras. The int id becomes the string memberId (0 if
        // absent); member_id and name are read as strings; is_member defaults to false.
        memberId = String.valueOf(getIntent().getExtras().getInt("id"));
        farmerId = getIntent().getExtras().getString("member_id");
        memberName = getIntent().getExtras().getString("name");
        isMember = getIntent().getExtras().getBoolean("is_member");

        Log.e(TAG, memberId + " ID farmer" + farmerId);
        Log.e(TAG, "ID: " + memberId + " Name: " + memberName);


        sessionStore = new SessionPreferences(this);
        networkUtils = new NetworkUtils();
        alertHelper = new AlertHelper(this, CollectionCreateActivity.this);
        isOnline = NetworkUtils.isNetworkAvailable(this);
        progressDialog = new ProgressDialog(this);
        collectionDateField = findViewById(R.id.edtCollectionDate);
        unitPriceField = findViewById(R.id.edtUnitPrice);
        totalPriceField = findViewById(R.id.edtTotalPrice);
        quantityField = findViewById(R.id.edtQuantity);
        productSpinner = findViewById(R.id.spinnerProduct);
        nameField = findViewById(R.id.edtName);
        phoneNumberField = findViewById(R.id.edtPhoneNumber);
        saveButton = findViewById(R.id.btnSaveCollection);
        memberNameView = findViewById(R.id.txtMemberName);
        memberNameView.setText(memberName);

        // The picked date is stored in calendar first, so the next picker opens on it, and then
        // shown in the field.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                formatDateField();
            }
        };

        // The date field stays empty until a date is picked here, and validation requires it.
        collectionDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(CollectionCreateActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Both lists are JSON arrays cached in session preferences, but only the price list feeds
        // the spinner.
        String produceVariations = sessionStore.getStringPref("produce_variation");
        String produceVariationPrices = sessionStore.getStringPref("produce_variation_price");
        Log.v(TAG, produceVariationPrices);
        Gson gsonVariation = new Gson();
        ProduceVariation[] produceVariation = gsonVariation.fromJson(produceVariations, ProduceVariation[].class);
        ProductVariationPrice[] productVariationPrice = gsonVariation.fromJson(produceVariationPrices, ProductVariationPrice[].class);
        if (productSpinner != null) {
            try {
                productSpinner.setItems(productVariationPrice);
                // The first price is preselected so the unit price is filled before any choice. A
                // missing or empty cached list makes this step fail, and the catch ends setup.
                selectedPrice = (ProductVariationPrice) productSpinner.getItems().get(0);
                unitPriceField.setText(selectedPrice.getPrice());
                Log.v(TAG, "Collection_date " + selectedPrice.getProduct());
            } catch (Exception e) {

                e.printStackTrace();
                alertHelper.showErrorAlert("Product Error!", "Products have not been set up. Please Log out and Try again.");
                // Returning here leaves the spinner, the price watchers and the save button
                // without listeners, so nothing can be submitted.
                return;
            }

            productSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                    // Setting the unit price text also fires the unit price watcher below, so the
                    // total follows a product change.
                    selectedPrice = (ProductVariationPrice) item;
                    unitPriceField.setText(selectedPrice.getPrice());

                }
            });

            quantityField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputes the total from the new quantity and the current unit price. For
                    // example, quantity 2.5 and price 4 write 10.0 as the total.
                    if (s != null) {
                        float quantity;
                        float price;

                        try {
                            quantity = Float.parseFloat(s + "");
                            price = Float.parseFloat(unitPriceField.getText().toString());
                        } catch (NumberFormatException e) {
                            // Empty or partial input; leave the total as it is
                            return;
                        }
                        totalPriceField.setText((price * quantity) + "");
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            unitPriceField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        float unit;
                        float quantityValue;

                        try {
                            // Mirrors the quantity watcher with the roles swapped, so editing
                            // either factor updates the total.
                            unit = Float.parseFloat(s + "");
                            quantityValue = Float.parseFloat(quantityField.getText().toString());
                        } catch (NumberFormatException e) {
                            // Empty or partial input; leave the total as it is
                            return;
                        }
                        totalPriceField.setText((unit * quantityValue) + "");
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Offline taps get an alert and never reach validation.
                    if (isOnline) {
                        validateAndSubmit();
                    } else {
                        alertHelper.showAlert("Info", "You Do not have internet access!");
                    }

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // The action bar Up arrow closes this screen; returning true marks the item handled.
            case android.R.id.home:

                finish();

                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

}
