package android.deliveryboy.com.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * Follows the device's position through the enabled location providers. Built with a Context it
 * keeps the latest fix for the app (Global.gps); started as a service it runs in the foreground
 * so the position is followed while the app is in the background.
 */
public class GPSTracker extends Service implements LocationListener {

    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private Context context;
    private LocationManager manager;
    private Location location;
    private boolean listening;

    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * Starts listening once the location permission is granted, then gives the newest fix, or
     * null when there is none yet.
     */
    public Location getLocation() {
        if (manager == null) manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!listening) {
            try {
                List<String> providers = manager.getProviders(true);
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
                listening = !providers.isEmpty();
            } catch (SecurityException e) {
                // No permission yet: the next call tries again.
            }
        }
        Location known = lastKnownLocation(context);
        if (known != null && (location == null || known.getTime() > location.getTime())) location = known;
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    /**
     * The newest last-known fix of the enabled providers, or null.
     */
    static Location lastKnownLocation(Context context) {
        if (context == null) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifications = getSystemService(NotificationManager.class);
            notifications.createNotificationChannel(new NotificationChannel("location", "Location", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "location")
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .build());
        }
        getLocation();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (manager != null) manager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
    }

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
