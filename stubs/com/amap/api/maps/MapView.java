// Stand-in for AMap's MapView, whose native map renderer can't run here: an empty FrameLayout that
// holds its one AMap and keeps the lifecycle state it was last given.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private String lifecycleState = "new";

    public MapView(Context context, AMapOptions options) {
        super(context);
    }

    /**
     * Lifecycle calls only record a name here; AMap's MapView runs its renderer with them.
     */
    public void onCreate(Bundle savedInstanceState) {
        lifecycleState = "created";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
    }

    public AMap getMap() {
        return map;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }
}
