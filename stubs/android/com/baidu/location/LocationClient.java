// Stand-in for the Baidu LBS location SDK (not served on Maven Central): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device with the framework's LocationManager (a fresh fix, or the latest known one
 * when none comes before the time-out) and reverse-geocodes it with Geocoder. Results reach the
 * listeners on the main thread; when no location can be had the result has type 62.
 */
public class LocationClient {
    private static final long FRESH = 2 * 60 * 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager manager;
    private LocationListener updateListener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        locate();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        removeUpdates();
    }

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            removeUpdates();
            report(lastKnown());
        }
    };

    private void locate() {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = providers();
        Location last = lastKnown();
        if (last != null && System.currentTimeMillis() - last.getTime() < FRESH) {
            report(last);
            return;
        }
        if (providers.isEmpty()) {
            report(null);
            return;
        }
        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handler.removeCallbacks(timeOut);
                removeUpdates();
                report(location);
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
        };
        try {
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            removeUpdates();
            report(null);
            return;
        }
        handler.postDelayed(timeOut, option.timeOut);
    }

    /**
     * Enabled providers that can give a fix: GPS only when the option opens it.
     */
    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (manager == null) return providers;
        if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private Location lastKnown() {
        Location best = null;
        if (manager == null) return null;
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }

    private void removeUpdates() {
        if (manager != null && updateListener != null) {
            manager.removeUpdates(updateListener);
        }
        updateListener = null;
    }

    /**
     * Geocodes off the main thread, then hands the result to the listeners on it; with a scan
     * span of at least 1000 ms the next location follows after that span.
     */
    private void report(final Location location) {
        if (!started) return;
        new Thread() {
            @Override
            public void run() {
                final BDLocation result = toBDLocation(location);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) return;
                        for (BDLocationListener listener : new ArrayList<>(listeners)) {
                            listener.onReceiveLocation(result);
                        }
                        if (started && option.scanSpan >= 1000) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (started) locate();
                                }
                            }, option.scanSpan);
                        }
                    }
                });
            }
        }.start();
    }

    private BDLocation toBDLocation(Location location) {
        if (location == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
        }
        Address address = new Address(null, null);
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> list = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    android.location.Address found = list.get(0);
                    address = new Address(found.getAdminArea(), found.getLocality(), found.getSubLocality(),
                            found.getThoroughfare(), found.getAddressLine(0));
                }
            } catch (Exception ignored) {
                // No geocoding service: the location is still reported, without address text.
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // The longitude and latitude are passed on exactly as the device's provider gave them,
        // whatever coordinate type was set. The Baidu SDK instead converts them to the requested
        // type, such as bd09ll.
        return new BDLocation(type, location.getLongitude(), location.getLatitude(), address);
    }
}
