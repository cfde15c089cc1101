// Stand-in for AMap's navigation pages, a host program over AMap's routing servers that can't run
// here: it shows nothing and keeps the parameters of the route page it was last asked to show.
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams routeParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, Object callback) {
        // Opens nothing and ignores callback; AMap's opens its route page.
        routeParams = params;
    }

    public AmapNaviParams getRouteParams() {
        return routeParams;
    }
}
