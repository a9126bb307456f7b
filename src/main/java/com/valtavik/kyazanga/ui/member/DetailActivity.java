/*
 * Shows one farmer record, read from the local database, and opens XMemberProfile for editing.
 * onCreate takes the row id from the "farmer" extra, sets up the layout and the database, then
 * calls loadFarmerDetails. loadFarmerDetails reads the Product row, resolves its district, county
 * and sub-county ids into names and fills the text views. It finishes with a round letter avatar.
 * The edit button passes the same id on and closes this screen.
 */
package com.valtavik.kyazanga.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.CompassKernelUIController;
import com.valtavik.kyazanga.utils.SessionPreferences;

import app.farm.County2;
import app.farm.District2;
import app.farm.Product;
import app.farm.SubCounty2;

public class DetailActivity extends CompassKernelUIController.BaseActivity implements View.OnClickListener {

    TextView nameView, idView, farmGroupView, genderView, dobView, phoneView, nationalIdView, districtView, countyView, coopView, villageView, subCountyView, landAcreageView, productsView, syncErrorView, createdDateView, updatedDateView;
    ImageView profileImage;
    Button editButton;
    int farmerId;
    /**
     * Static, so the instance set in onCreate is shared by every DetailActivity object;
     * loadFarmerDetails needs onCreate to have set it.
     */
    static AppDatabase database;
    AlertHelper alertHelper;
    SessionPreferences prefs;

    /**
     * Used to enable the avatar feature
     */
    ColorGenerator avatarColors = ColorGenerator.MATERIAL;
    /**
     * Builds round avatars with a 2-pixel border; each build call gives a new drawable for the
     * given letter and colour.
     */
    private TextDrawable.IBuilder avatarBuilder = TextDrawable.builder().beginConfig().withBorder(2).endConfig().round();

    private boolean isLoaded = false;

    public void loadFarmerDetails() {

        profileImage = findViewById(R.id.imgFarmerProfile);

        nameView = findViewById(R.id.txtdName);
        idView = findViewById(R.id.txtdID);
        farmGroupView = findViewById(R.id.txtdfarmGroup);
        genderView = findViewById(R.id.txtdGender);
        dobView = findViewById(R.id.txtdDOB);
        phoneView = findViewById(R.id.txtdPhonenumber);
        nationalIdView = findViewById(R.id.txtdNIN);
        districtView = findViewById(R.id.txtDistrict);
        countyView = findViewById(R.id.txtCounty);
        coopView = findViewById(R.id.txtdCoop);
        subCountyView = findViewById(R.id.txtSubCounty);
        villageView = findViewById(R.id.txtVillage);
        landAcreageView = findViewById(R.id.txtLandAcreage);
        productsView = findViewById(R.id.txtProducts);
        createdDateView = findViewById(R.id.txtdCD);
        updatedDateView= findViewById(R.id.txtdUD);
        syncErrorView= findViewById(R.id.txtSyncError);

        // A row must exist for farmerId, because the code below uses farmer without a null check.
        Product farmer = database.productDao().findById(farmerId);

        System.out.println("District" +farmer.getModel());
        District2 district=null;
        // The district, county and sub-county ids are stored as strings in model, code and weight.
        // Each is looked up only when it is non-null, and a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if (farmer.getModel()!= null) {
            district = database.districtDao().findById(Integer.valueOf(farmer.getModel()));
        }
        County2 county=null;
        if (farmer.getCode()!= null) {
            county = database.countyDao().findById(Integer.valueOf(farmer.getCode()));
        }

        SubCounty2 subCounty=null;
        if (farmer.getWeight()!= null) {
            subCounty = database.subCountyDao().findById(Integer.valueOf(farmer.getWeight()));
        }

        // The name shown is barcode, a space, then sku.
        nameView.setText(farmer.getBarcode() + " " + farmer.getSku());
        idView.setText(farmer.getTags());
        genderView.setText(farmer.getBrand());
        farmGroupView.setText(farmer.getColor());
        dobView.setText(farmer.getImageUrl());
        coopView.setText(farmer.getDescription());
        phoneView.setText(farmer.getPrice());
        nationalIdView.setText(farmer.getNotes());
        villageView.setText(farmer.getRegion());
        landAcreageView.setText(farmer.getSupplierName());
        productsView.setText(farmer.getQuantity());
        syncErrorView.setText(farmer.getName());
        Log.d("DET","National ID"+farmer.getNotes());
        // When a lookup gives null, the matching view keeps the text from the layout.
        if(district!=null) {
            districtView.setText(district.getName());
        }

        if(county!=null) {
            countyView.setText(county.getName());
        }

        if(subCounty!=null) {
            subCountyView.setText(subCounty.getName());
        }
        createdDateView.setText(farmer.getSubtitle());
        updatedDateView.setText(farmer.getUpdatedDate());
        // The letter is the first character of barcode, so barcode must not be empty. The colour
        // is picked from the barcode string, so the same barcode always gets the same colour.
        TextDrawable drawable = avatarBuilder
                .build(String.valueOf(farmer.getBarcode().charAt(0)), avatarColors
                        .getColor(farmer.getBarcode()));

        profileImage.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View view) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_detail);
        // getExtras must not be null; getInt returns 0 when the "farmer" key is absent.
        farmerId = extras.getInt("farmer");

        database = AppDatabase.getInstance(this);
        alertHelper = new AlertHelper(this, this);
        prefs = new SessionPreferences(this);
        editButton = findViewById(R.id.btnEdit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, XMemberProfile.class);
                intent.putExtra("farmer", farmerId);
                startActivity(intent);
                // Finishing here means that pressing back in the profile does not return to this
                // screen.
                finish();
            }
        });

        // Runs after setContentView and the database setup, because loadFarmerDetails needs both.
        loadFarmerDetails();


    }
}
