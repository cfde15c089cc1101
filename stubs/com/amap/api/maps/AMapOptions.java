// Stand-in for AMap's map options, part of a native renderer that can't run here.
package com.amap.api.maps;

public class AMapOptions {
    /**
     * The type is dropped here; AMap keeps it.
     */
    public AMapOptions mapType(int mapType) {
        return this;
    }
}
