package com.valtavik.kyazanga.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valtavik.kyazanga.utils.SessionPreferences;

/**
 * Keeps the latest GPS fix, as "lat,lon", in the preference the member form reads
 * (saveGpsCoordinates). Updates stop with the service.
 */
public class GPSService extends Service implements LocationListener {
    private static final String TAG = GPSService.class.getSimpleName();

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Same request as the member form: at most every 1000 ms and 10 m
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        new SessionPreferences(this).saveGpsCoordinates(location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
