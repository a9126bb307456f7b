/*
 * Sets up the policy screen for one farmer. onCreate inflates the layout and reads the farmer id
 * from the Intent extras. It then opens the app database, builds the session, network and alert
 * helpers, and shows an alert when no network is available. No request or database read runs here;
 * the fields are only prepared.
 */
package com.valtavik.kyazanga.ui.member;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Cooperative;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;

public class OkoPolicyActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * The tag is taken from XMemberProfile's class, so log lines from this screen appear under
     * that class's simple name.
     */
    private static final String TAG = XMemberProfile.class.getSimpleName();
    Boolean isOnline = false;
    ProgressDialog progressDialog;
    AlertHelper dialogHelper;
    SessionPreferences session;
    Cooperative listingModel;
    NetworkUtils networkUtils;
    AlertHelper alertHelper;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate reassigns it from
     * AppDatabase.getInstance.
     */
    static AppDatabase database;
    int farmerId;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oko_policy);

        // Get Extras from Intent
        if (getIntent().getExtras() != null) {
            // farmerId keeps its default 0 when the Intent carries no extras, and Bundle.getInt
            // also gives 0 when the "farmer" key is absent.
            farmerId = getIntent().getExtras().getInt("farmer");
        }

        database = AppDatabase.getInstance(this);
        listingModel = new Cooperative();

        session = new SessionPreferences(this);
        networkUtils = new NetworkUtils();
        dialogHelper = new AlertHelper(this);
        isOnline = NetworkUtils.isNetworkAvailable(this);

        progressDialog = new ProgressDialog(this);
        alertHelper = new AlertHelper(this);

        Log.d(TAG, "Farmer ID " + farmerId);

        // The alert only informs the user; the activity stays open either way.
        if (!isOnline) {
            dialogHelper.showAlert("Internet Connection", "Internet is Required!");
        }
    }

}
