/*
 * Reads the newest last-known fix once, when constructed, through GPSTracker.lastKnownLocation. It
 * never asks for updates, so its answers stay fixed after construction.
 */
package android.deliveryboy.com.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

/**
 * A one-shot fix: built with a Context, it holds the newest position the device already knows.
 */
public class GPSTrackerNew extends Service {

    private Location location;

    /**
     * A service created by the platform goes through this constructor, so location stays null.
     */
    public GPSTrackerNew() {
    }

    public GPSTrackerNew(Context context) {
        // A null context, a missing permission or no stored fix leaves location null, so
        // canGetLocation is false and both coordinates read 0.0.
        location = GPSTracker.lastKnownLocation(context);
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
