// Stand-in for AMap's map controls, part of a native renderer that can't run here: it keeps
// which controls are on.
package com.amap.api.maps;

public class UiSettings {
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
