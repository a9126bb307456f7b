/*
 * Collects the business step of member registration. It reads six text fields and two checkboxes
 * and adds them to the JSON carried in the "user_profile" extra. It then starts XMemberProduct
 * with both the original and the merged JSON. saveProfile relies on the views bound in onCreate,
 * so it may only run after onCreate has finished.
 */
package com.valtavik.kyazanga.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.kyazanga.R;

import org.json.JSONException;
import org.json.JSONObject;

public class XBusinessProfile extends AppCompatActivity {

    EditText edtBName,edtSize,edtWaterSource,edtAnimalId,edtCommonDiseases,edtTickControl;

    CheckBox chkFence,chkPaddock;

    Button btnNext,btnBack;

    String userProfile,businessName,size,waterSource,animalId,commonDiseases,tickControl;
    Boolean fenced,paddock;

    private static final String TAG = XBusinessProfile.class.getSimpleName(); // Log tag for debugging

    /**
     * Collects data from the input fields and opens the product form.
     */
    public void saveProfile(){
        // Retrieve input values from form elements
        businessName = edtBName.getText().toString();
        size = edtSize.getText().toString();
        waterSource = edtWaterSource.getText().toString();
        animalId = edtAnimalId.getText().toString();
        commonDiseases = edtCommonDiseases.getText().toString();
        tickControl =edtTickControl.getText().toString();
        fenced = chkFence.isChecked();
        paddock = chkPaddock.isChecked();

        // An empty business name becomes null, so JSONObject.put removes the "business_name" key
        // rather than storing "". The other text fields keep empty strings, so a blank size is
        // sent as "size": "".
        if (businessName.equals("")){ businessName=null; }

        try {
            userProfile = getIntent().getStringExtra("user_profile");
            // The "user_profile" extra must be valid JSON. If it is missing or malformed, the catch
            // below logs it and the screen stays open.
            JSONObject businessProfile = new JSONObject(userProfile);
            // These puts overwrite any keys of the same name already present in the incoming user
            // profile. For example, a "size" key from the previous step would be replaced by this
            // form's value.
            businessProfile.put("business_name",businessName);
            businessProfile.put("size",size);
            businessProfile.put("water_source",waterSource);
            businessProfile.put("animal_id",animalId);
            businessProfile.put("common_desease",commonDiseases);
            businessProfile.put("tick_control",tickControl);
            // The checkbox states are stored as JSON booleans rather than strings, unlike every
            // other field on this form.
            businessProfile.put("fenced",fenced);
            businessProfile.put("paddock",paddock);

            Log.v(TAG,businessProfile.toString());

            // Create an intent to start the XMemberProduct activity and move to the next registration form.
            Intent intent = new Intent(XBusinessProfile.this, XMemberProduct.class);
            // The untouched user profile string is forwarded next to the merged business profile.
            // The next screen therefore gets the personal data twice: on its own and inside
            // "business_profile".
            intent.putExtra("user_profile",userProfile);
            intent.putExtra("business_profile",businessProfile.toString());
            startActivity(intent);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbusiness_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Business Profile");

        edtBName = findViewById(R.id.edtBName);
        edtSize = findViewById(R.id.edtSize);
        edtWaterSource = findViewById(R.id.edtWaterSource);
        edtAnimalId = findViewById(R.id.edtAnimalID);
        edtCommonDiseases = findViewById(R.id.edtCommonDeseases);
        edtTickControl = findViewById(R.id.edtTickControl);
        chkFence = findViewById(R.id.chkFence);
        chkPaddock = findViewById(R.id.chkPaddoct);

        btnNext = findViewById(R.id.btnNext);
        btnBack = findViewById(R.id.btnBack);

        // Next only leaves this screen when the JSON step succeeds. On a parse failure the user
        // stays here with their input intact.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return to the member profile form
                Intent intent = new Intent(XBusinessProfile.this, XMemberProfile.class);
                // Bring an existing instance of it to the front
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 0 is passed, but this activity has no result handling, so any
                // result from the profile form is ignored.
                startActivityIfNeeded(intent, 0);
            }
        });

    }
}
