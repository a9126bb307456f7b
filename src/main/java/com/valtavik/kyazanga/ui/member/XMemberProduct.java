/*
 * Runs the last registration step. It lists the produce variations saved in session preferences as
 * checkboxes. On Next, it merges the checked names and the cooperative id into the
 * business-profile JSON from the Intent and POSTs it with Volley. onCreate must run first, because
 * it fills checkBoxes, the session and the dialogs that the click handler and buildRegisterRequest
 * use. An "OK" status toasts and returns to MemberList. An "ERROR" status or a field-keyed error
 * body shows an alert. Back brings the XBusinessProfile screen forward again.
 */
package com.valtavik.kyazanga.ui.member;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Cooperative;
import com.valtavik.kyazanga.models.ProduceVariation;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMemberProduct extends androidx.appcompat.app.AppCompatActivity {
    private static final String TAG = XMemberProduct.class.getSimpleName();
    Button nextButton;
    Button backButton;
    SessionPreferences session;
    String userProfile;
    /**
     * JSON object text passed from the previous step; it becomes the base of the request body.
     */
    String businessProfile;
    /**
     * Holds one box per ProduceVariation, in the order stored in preferences; filled in onCreate
     * and read on each Next click.
     */
    CheckBox[] checkBoxes;
    private RequestQueue requestQueue;
    ProgressDialog progressDialog;
    NetworkUtils networkUtils;
    AlertHelper dialogHelper;
    Cooperative listingModel;
    private ProduceVariation currentVariation;
    Boolean isOnline = false;
    

    /**
     * Builds the request and also shows the progress dialog, so the dialog is visible before the
     * request is queued. onResponse and onErrorResponse each dismiss it.
     */
    private JsonObjectRequest buildRegisterRequest(JSONObject member){
        String url = "https://api.example/endpoint/member/register/";
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, member, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG, "Response: " + response.toString());
                    // A body with "status" is a result. A body without it is treated as a map of
                    // field names to error messages.
                    if (response.has("status")) {
                        String status = response.getString("status");
                        // The two status checks are independent. Any status other than "OK" or
                        // "ERROR" shows nothing and only dismisses the progress dialog.
                        if(status.equals("OK")){
                            Toast.makeText(XMemberProduct.this, response.getString("response"), Toast.LENGTH_LONG).show();
                            Intent applicationIntent = new Intent(XMemberProduct.this, MemberList.class);
                            // CLEAR_TOP finishes the activities above an existing MemberList in
                            // the task, so the earlier registration screens are closed too;
                            // finish() then closes this one.
                            applicationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(applicationIntent);
                            finish();
                        }
                        if(status.equals("ERROR")){
                            dialogHelper.showAlert("Error", response.getString("response"));
                        }
                    }else{
                        // Now loop through the keys of the response
                        Iterator<String> iter = response.keys();
                        StringBuffer sb = new StringBuffer();
                        // Only the values are collected, not the keys. For example,
                        // {"phone_number":["This field is required."]} adds the line "This field
                        // is required.".
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                Object value = response.get(key);
                                // Drops the [" and "] around a field's list of messages: ["This field
                                // is required."] gives This field is required.
                                String result = value.toString().replaceAll("^\\[\"|\"\\]$", "");;
                                sb.append(result);
                                sb.append("\r\n");
                                Log.v(TAG, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dialogHelper.showAlert("Error", sb.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so a JSONException thrown while reading the body still clears the
                // dialog.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.v(TAG, "" + error);
                Toast.makeText(XMemberProduct.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // The token is read from the session each time Volley asks for the headers, so a
                // token saved after the request was built is still used.
                headers.put("Authorization", "Token " + session.getStringPref("token"));
                return headers;
            }
        };

        System.out.print(jsonObjReq);
        return jsonObjReq;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain btnNext, btnBack and the rlcheckboxes container looked up below.
        setContentView(R.layout.activity_xmember_product);

        // Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Breeds");

        // Initializations
        listingModel = new Cooperative();

        session = new SessionPreferences(this);
        networkUtils = new NetworkUtils();
        dialogHelper = new AlertHelper(this);
        isOnline = NetworkUtils.isNetworkAvailable(this);

        progressDialog = new ProgressDialog(this);

        nextButton = findViewById(R.id.btnNext);
        backButton = findViewById(R.id.btnBack);

        userProfile = getIntent().getStringExtra("user_profile");
        businessProfile = getIntent().getStringExtra("business_profile");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get an instance of RequestQueue
                requestQueue = Volley.newRequestQueue(XMemberProduct.this);

                Integer[] breeds = new Integer[checkBoxes.length];
                String[] strings = new String[checkBoxes.length];

                final ArrayList<String> selected = new ArrayList<>();

                // Collects the checkbox text, which is the variation name, in display order. With
                // nothing checked, the body still carries an empty "breeds" array.
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        selected.add(checkBoxes[i].getText().toString());
                    }
                }

                try {
                    Log.v(TAG, businessProfile);
                    // Any JSONException raised while building the body ends in the toast below, and no
                    // request is queued.
                    JSONObject member = new JSONObject(businessProfile);
                    // The names go in as a JSON string array. For example, checked boxes "Local"
                    // and "Cross" give "breeds":["Local","Cross"].
                    member.put("breeds", new JSONArray(selected));
                    // The cooperative id is read from the session and sent as a string.
                    member.put("cooperative", session.getStringPref("coop_id"));

                    Log.v(TAG, member.toString());
                    Log.v(TAG, breeds.toString());


                    // Start the request
                    requestQueue.add(buildRegisterRequest(member));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(XMemberProduct.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent applicationIntent = new Intent(XMemberProduct.this, XBusinessProfile.class);
                // REORDER_TO_FRONT moves an existing XBusinessProfile instance, with the fields
                // already filled, to the front instead of creating a new one. This screen stays in
                // the stack behind it.
                applicationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(applicationIntent, 0);
            }
        });

        // The preference must hold a JSON array of ProduceVariation before this screen opens; its
        // length sets the number of checkboxes.
        String strVariations = session.getStringPref("produce_variation");
        Log.v(TAG, strVariations);
        Gson gson = new Gson();
        ProduceVariation[] productVariations = gson.fromJson(strVariations, ProduceVariation[].class);


        LinearLayout rLayout = findViewById(R.id.rlcheckboxes);
        checkBoxes = new CheckBox[productVariations.length];

        // Boxes are added to rlcheckboxes in array order, so checkBoxes[i], the i-th variation and
        // the i-th added child line up.
        for (int i = 0; i < checkBoxes.length; i++) {
            currentVariation = productVariations[i];
            CheckBox tempCheckBox = new CheckBox(this);
            tempCheckBox.setText(currentVariation.getName());
            tempCheckBox.setTypeface(Typeface.MONOSPACE);
            tempCheckBox.setFocusable(false);

            checkBoxes[i] = tempCheckBox;

            rLayout.addView(tempCheckBox);
        }
    }


}
