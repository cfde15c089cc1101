// Stand-in for AMap's location client, a device and server client that can't run here: it hands
// on to Android's LocationManager, asking the enabled GPS and network providers for updates on the
// main looper, and gives each fix to its listener as an AMapLocation; a once-only client stops
// after its first fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient implements LocationListener {
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, this, Looper.getMainLooper());
            }
        }
        started = true;
    }

    public void stopLocation() {
        locationManager.removeUpdates(this);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (option.isOnceLocation()) {
            stopLocation();
        }
        // Every fix goes on with code 0 and success here; AMap's client also hands failures to the
        // listener with a non-zero code.
        listener.onLocationChanged(new AMapLocation(location, 0, "success"));
    }
}
