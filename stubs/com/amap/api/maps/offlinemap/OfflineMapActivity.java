// Stand-in for AMap's offline map screen, which downloads map data from AMap's servers and can't
// run here: a plain Activity.
package com.amap.api.maps.offlinemap;

import android.app.Activity;

/**
 * Shows nothing, unlike AMap's offline map screen.
 */
public class OfflineMapActivity extends Activity {
}
