package com.alsavex.lululun.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alsavex.lululun.utills.PrintLog;

/**
 * Location through LocationManager, for devices without Play services. The caller must hold the
 * location permission before getLocation asks for updates.
 */
public class Gpsinfo implements LocationListener {
    private static final long MIN_TIME_BW_UPDATES = 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

    private Context mContext;
    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private Location location = null;

    public Gpsinfo(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Re-reads which providers are on, asks each one for updates and returns the last known
     * location, GPS first, or null when neither has one.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Location lastLocation = null;
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        if (lastLocation != null) {
            location = lastLocation;
        }
        PrintLog.PrintDebug("gps : " + isGPSEnabled + ", network : " + isNetworkEnabled + ", location : " + lastLocation);

        return lastLocation;
    }

    public boolean isGpsEnabled() {
        return isGPSEnabled;
    }

    public boolean isGpsNetworkEnabled() {
        return isNetworkEnabled;
    }

    /**
     * The location last found by getLocation or an update, null before the first one.
     */
    public Location getGPSLocation() {
        return location;
    }

    public double getLatitude() {
        if (location != null) {
            return location.getLatitude();
        }
        return 0;
    }

    public double getLongitude() {
        if (location != null) {
            return location.getLongitude();
        }
        return 0;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(Gpsinfo.this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    // Called by the platform before API 30, where LocationListener has no defaults for these.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
