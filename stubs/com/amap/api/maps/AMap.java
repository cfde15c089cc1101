// Stand-in for AMap's map controller, part of a native renderer that can't run here: it draws
// nothing and keeps the camera, settings, my-location layer, polylines and markers it is given.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean loadOfflineData;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.getTarget();
        if (!Float.isNaN(update.getZoom())) {
            cameraZoom = update.getZoom();
        }
    }

    /**
     * Jumps at once here; AMap animates the camera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setLoadOfflineData(boolean enabled) {
        loadOfflineData = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Returns nothing here, whereas AMap returns the Polyline it draws.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** Removes the polylines and markers, and the my-location layer unless it is to be kept. */
    public void clear(boolean keepMyLocation) {
        polylines.clear();
        markers.clear();
        myLocationEnabled &= keepMyLocation;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public boolean isLoadOfflineData() {
        return loadOfflineData;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
