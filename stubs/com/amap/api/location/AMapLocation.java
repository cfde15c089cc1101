// Stand-in for AMap's location fix, from a device and server client that can't run here: an
// Android Location with AMap's error code and info (0 for a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location location, int errorCode, String errorInfo) {
        super(location);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * The level is ignored here and Location's own toString comes back, whereas AMap's toStr
     * builds its text by level.
     */
    public String toStr(int level) {
        return toString();
    }
}
