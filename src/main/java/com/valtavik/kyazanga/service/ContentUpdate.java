package com.valtavik.kyazanga.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.farm.Product;

/**
 * Uploads the members saved on the device and not yet on the server (not active, no server id) to
 * member/register/ with the fields of the registration form. An OK marks the row synced with the
 * server's id and member code; any other reply is kept in the row's name column, which the detail
 * screen shows as the sync error. The service stops itself once every reply is in.
 */
public class ContentUpdate extends Service {
    private static final String TAG = ContentUpdate.class.getSimpleName();

    private AppDatabase database;
    private SessionPreferences prefs;
    private RequestQueue requestQueue;
    private final Set<Integer> uploading = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        database = AppDatabase.getInstance(this);
        prefs = new SessionPreferences(this);
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (Product member : database.memberDao().getAll()) {
            // Rows already being uploaded by an earlier start are not sent twice
            if (!member.getActive() && member.getCategoryId() == null && uploading.add(member.getId())) {
                try {
                    requestQueue.add(buildRegisterRequest(member.getId(), farmerForm(member)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploading.remove(member.getId());
                }
            }
        }
        if (uploading.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * The body XMemberProfile builds as farmerForm, read back from the columns saveFarmer writes.
     */
    private JSONObject farmerForm(Product member) throws JSONException {
        JSONObject farmerForm = new JSONObject();
        farmerForm.put("first_name", member.getBarcode());
        farmerForm.put("surname", member.getSku());
        farmerForm.put("other_name", member.getUnit());
        farmerForm.put("phone_number", member.getPrice());
        farmerForm.put("date_of_birth", member.getImageUrl());
        farmerForm.put("land_acreage", member.getSupplierName());
        farmerForm.put("product", member.getQuantity());
        farmerForm.put("gender", member.getBrand());
        farmerForm.put("coop_role", member.getDescription());
        farmerForm.put("land_ownership", member.getCategoryName());
        farmerForm.put("membership", Boolean.parseBoolean(member.getTagline()));
        farmerForm.put("farmer_group", member.getColor());
        farmerForm.put("district", member.getModel());
        farmerForm.put("sub_county", member.getWeight());
        farmerForm.put("county", member.getCode());
        farmerForm.put("village", member.getRegion());
        farmerForm.put("gps_coodinates", member.getOrigin());
        farmerForm.put("id_number", member.getNotes());
        farmerForm.put("cooperative", member.getStatus());
        return farmerForm;
    }

    private JsonObjectRequest buildRegisterRequest(int memberId, JSONObject farmerForm) {
        String url = "https://api.example/endpoint/member/register/";
        return new JsonObjectRequest(Request.Method.POST, url, farmerForm, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "Response: " + response.toString());
                Product member = database.memberDao().findById(memberId);
                if ("OK".equals(response.optString("status"))) {
                    member.setActive(true);
                    member.setCategoryId(response.optInt("id"));
                    member.setTags(response.optString("member_id"));
                    member.setName(null);
                } else if ("ERROR".equals(response.optString("status"))) {
                    member.setName(response.optString("response"));
                } else {
                    // Field errors: {"field": ["message"]}
                    member.setName(response.toString());
                }
                database.memberDao().update(member);
                finished(memberId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Not reached the server: the member stays unsynced for the next start
                Log.v(TAG, "" + error);
                finished(memberId);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Token " + prefs.getStringPref("token"));
                return headers;
            }
        };
    }

    private void finished(int memberId) {
        uploading.remove(memberId);
        if (uploading.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
