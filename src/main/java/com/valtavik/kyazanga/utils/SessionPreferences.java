package com.valtavik.kyazanga.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valtavik.kyazanga.models.Cooperative;
import com.valtavik.kyazanga.ui.LoginActivity;
import com.valtavik.kyazanga.ui.MainActivity;

/**
 * The session kept between screens: login values, the chosen cooperative and the lists of the login reply.
 */
public class SessionPreferences {

    private static final String PREF_NAME = "kyazanga_session";
    private static final String IS_LOGGED_IN = "is_logged_in";

    private final Context context;
    private final SharedPreferences pref;
    private Cooperative cooperative;

    public SessionPreferences(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Carries the cooperative that {@link #saveCooperative()} stores.
     */
    public SessionPreferences(Context context, Cooperative cooperative) {
        this(context);
        this.cooperative = cooperative;
    }

    /**
     * Keeps the session of a successful login and opens the home screen.
     */
    public void createLoginSession(String token, String userType, boolean isAdmin, Integer userId) {
        pref.edit().putBoolean(IS_LOGGED_IN, true).putString("token", token).putString("user_type", userType)
                .putBoolean("is_admin", isAdmin).putInt("id", userId).apply();
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Sends a user who is already logged in to the home screen.
     */
    public void checkLogin() {
        if (pref.getBoolean(IS_LOGGED_IN, false)) {
            context.startActivity(new Intent(context, MainActivity.class));
        }
    }

    /**
     * Ends the session and returns to the login screen, closing the screens above it.
     */
    public void logout() {
        pref.edit().clear().apply();
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void saveCredentials(String username, String password) {
        pref.edit().putString("username", username).putString("password", password).apply();
    }

    public void saveCooperative() {
        pref.edit().putString("coop_id", cooperative.getId()).putString("coop_name", cooperative.getName()).apply();
    }

    public void saveCooperatives(String cooperatives) {
        pref.edit().putString("cooperatives", cooperatives).apply();
    }

    /**
     * Stores the products and, as their readers read them, the produce variations and their prices (JSON arrays).
     */
    public void saveProducts(String products, String variations, String variationPrices) {
        pref.edit().putString("product", products)
                .putString("produce_variation", variations)
                .putString("produce_variation_price", variationPrices).apply();
    }

    /**
     * Stores the JSON array of the user's farmer group ids.
     */
    public void saveFarmerGroups(String farmerGroups) {
        pref.edit().putString("user_farmer_groups", farmerGroups).apply();
    }

    /**
     * Stores "lat,lon" under the key its reader uses (spelt gps_coodinates, as the server spells it).
     */
    public void saveGpsCoordinates(String coordinates) {
        pref.edit().putString("gps_coodinates", coordinates).apply();
    }

    /**
     * The stored text, or "" when there is none.
     */
    public String getStringPref(String key) {
        return pref.getString(key, "");
    }

    public int getIntPref(String key) {
        return pref.getInt(key, 0);
    }

    public Boolean getBooleanItem(String key) {
        return pref.getBoolean(key, false);
    }
}
