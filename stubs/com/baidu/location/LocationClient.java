// Stand-in for the location SDK's LocationClient: reports the phone's last known position, or a setting.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() and requestLocation() each report one BDLocation to the listeners, on the main looper.
 * The position is Android's newest last known location; without one (or without the permission)
 * it comes from the System properties "torretix.longitude" / "torretix.latitude" (default 0).
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The option is ignored, unlike the real SDK, where it sets GPS use and the coordinate type of
     * the fixes.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (started) {
            report();
        }
    }

    private void report() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener l : listeners) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission: " + e.getMessage());
        }
        if (best != null) {
            // Android's position is passed on unconverted, whereas the real SDK gives coordinates
            // in the coordinate type set through the option.
            return new BDLocation(best.getLongitude(), best.getLatitude());
        }
        return new BDLocation(property("torretix.longitude"), property("torretix.latitude"));
    }

    private static double property(String name) {
        try {
            return Double.parseDouble(System.getProperty(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
