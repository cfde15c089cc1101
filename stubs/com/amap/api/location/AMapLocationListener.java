// Stand-in for AMap's location listener, from a device and server client that can't run here.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
