// Stand-in for the Baidu location SDK (com.baidu.location): the fixes come from Android's LocationManager
// (the last known position at once, then updates while started), handed to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override public void onLocationChanged(Location l) { deliver(l); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    /** Delivers the newest last-known fix, then listens on every enabled provider. */
    public void start() {
        if (manager == null) return;
        try {
            Location best = null;
            for (String p : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                if (!started) manager.requestLocationUpdates(p, 1000, 0, androidListener, Looper.getMainLooper());
            }
            started = true;
            if (best != null) deliver(best);
        } catch (SecurityException e) {
            started = false;
        }
    }

    public void stop() {
        if (manager != null) manager.removeUpdates(androidListener);
        started = false;
    }

    private void deliver(Location l) {
        BDLocation b = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getBearing());
        for (BDLocationListener x : new ArrayList<>(listeners)) x.onReceiveLocation(b);
    }
}
