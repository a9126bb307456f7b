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

import com.android.volley.p_2;
import com.android.volley.toolbox.m_2;
import com.android.volley.toolbox.r_2;
import com.android.volley.u_2;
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

import u5.a_2;
import u5.b_2;
import u5.c_2;

/**
 * Last step of member registration. It shows one checkbox per stored produce variation and posts
 * the business profile from the intent, the checked names and the cooperative id.
 */
public class XMemberProduct extends androidx.appcompat.app.c_2 {
    private static final String TAG = XMemberProduct.class.getSimpleName();
    Button nextButton;
    Button backButton;
    SessionPreferences session;
    String userProfile;
    String businessProfile;
    CheckBox[] checkBoxes;
    private com.android.volley.o_2 requestQueue;
    ProgressDialog progressDialog;
    NetworkUtils networkUtils;
    AlertHelper dialogHelper;
    Cooperative listingModel;
    private ProduceVariation currentVariation;
    Boolean isOnline = false;
    

    /**
     * Builds the request but does not queue it. The progress dialog is shown here, so each
     * listener below must dismiss it.
     */
    private m_2 buildRegisterRequest(c_2 member){
        String url = "https://api.example/endpoint/member/register/";
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // Method 1 is POST
        m_2 jsonObjReq = new m_2(1,
                url, member, new p_2.b_2<c_2>() {

            @Override
            public void a(c_2 response) {
                try {
                    Log.v(TAG, "Response: " + response.toString());
                    // Only the status values "OK" and "ERROR" are acted on. Any other value just
                    // closes the dialog and leaves the screen as it is.
                    if (response.k("status")) {
                        String status = response.j("status");
                        if(status.equals("OK")){
                            Toast.makeText(XMemberProduct.this, response.j("response"), Toast.LENGTH_LONG).show();
                            Intent applicationIntent = new Intent(XMemberProduct.this, MemberList.class);
                            // CLEAR_TOP removes the registration screens above an existing
                            // MemberList, so Back cannot return into the submitted form.
                            applicationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(applicationIntent);
                            finish();
                        }
                        if(status.equals("ERROR")){
                            dialogHelper.showAlert("Error", response.j("response"));
                        }
                    }else{
                        // Now loop through the keys of the response
                        Iterator<String> iter = response.q();
                        StringBuffer sb = new StringBuffer();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                Object value = response.b(key);
                                // Drops two characters from each end of the value's text. For
                                // example, a 10-character text keeps its middle 6.
                                String result = value.toString().substring(2, value.toString().length() - 2);;
                                sb.append(result);
                                sb.append("\r\n");
                                Log.v(TAG, result.substring(2, result.length() - 2));
                            } catch (b_2 e) {
                                e.printStackTrace();
                            }
                        }
                        dialogHelper.showAlert("Error", sb.toString());
                    }
                } catch (b_2 e) {
                    e.printStackTrace();
                }
                // Placed after the try so a b_2 thrown while reading the body still clears the
                // dialog.
                progressDialog.dismiss();
            }
        }, new p_2.a_2() {

            @Override
            public void a(u_2 error) {
                progressDialog.dismiss();
                Log.v(TAG, "" + error);
                Toast.makeText(XMemberProduct.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> m() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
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
        setContentView(R.layout.activity_xmember_product);

        // Action bar
        C0().t(true);
        C0().u(true);
        C0().w("Breeds");

        // Initializations
        listingModel = new Cooperative();

        session = new SessionPreferences(this);
        networkUtils = new NetworkUtils();
        dialogHelper = new AlertHelper(this);
        isOnline = NetworkUtils.isNetworkAvailable(this);

        progressDialog = new ProgressDialog(this);

        nextButton = (Button) findViewById(R.id.btnNext);
        backButton = (Button) findViewById(R.id.btnBack);

        userProfile = getIntent().getStringExtra("user_profile");
        businessProfile = getIntent().getStringExtra("business_profile");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get an instance of RequestQueue
                requestQueue = r_2.a(XMemberProduct.this);

                Integer[] breeds = new Integer[checkBoxes.length];
                String[] strings = new String[checkBoxes.length];

                final ArrayList<String> selected = new ArrayList<>();

                // Breeds are sent by checkbox label, in display order. If no box is checked, the
                // list is sent empty.
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        selected.add(checkBoxes[i].getText().toString());
                    }
                }

                try {
                    Log.v(TAG, businessProfile);
                    // Any b_2 raised while building the body ends in the toast below, and no
                    // request is queued.
                    c_2 member = new c_2(businessProfile);
                    member.C("breeds", new a_2(selected));
                    member.C("cooperative", session.getStringPref("coop_id"));

                    Log.v(TAG, member.toString());
                    Log.v(TAG, breeds.toString());


                    // Start the request
                    requestQueue.a(buildRegisterRequest(member));
                } catch (b_2 e) {
                    e.printStackTrace();
                    Toast.makeText(XMemberProduct.this, "Sorry, there seem to be a problem. Try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // REORDER_TO_FRONT brings an XBusinessProfile already in the task forward instead
                // of stacking a new one. This screen is not finished.
                Intent applicationIntent = new Intent(XMemberProduct.this, XBusinessProfile.class);
                applicationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(applicationIntent, 0);
            }
        });

        // The next-button handler reads checkBoxes, which is only filled here. Clicks cannot
        // arrive before onCreate returns.
        String strVariations = session.getStringPref("produce_variation");
        Log.v(TAG, strVariations);
        Gson gson = new Gson();
        ProduceVariation[] productVariations = gson.fromJson(strVariations, ProduceVariation[].class);


        LinearLayout rLayout = (LinearLayout) findViewById(R.id.rlcheckboxes);
        // Boxes are index-aligned with the stored variations. An empty array gives no boxes, so
        // only an empty breeds list can be sent.
        checkBoxes = new CheckBox[productVariations.length];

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
