// Stand-in for AMap's camera update, part of a native renderer that can't run here: a target and,
// where one is given, a zoom (NaN otherwise).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
