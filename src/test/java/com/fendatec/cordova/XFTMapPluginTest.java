/*
 * Drives the XFTMapPlugin that Cordova builds inside the example MainActivity under Robolectric,
 * one test per job. Each call goes through exec. It runs execute on a fresh thread, as Cordova's
 * bridge would, then idles the main looper so that work posted to the UI thread runs. Results come
 * back through the overridden web view as one line each in results. Map work is checked on the
 * MapView and AMap the plugin creates. Location work is checked by simulating fixes on
 * Robolectric's LocationManager, which the location client listens to on the main looper. Tests
 * needing a map call showMap first and tests reading positions call startReading; both clear
 * results so only later output is asserted.
 */
package com.fendatec.cordova;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.fendatec.cordova.example.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of ../shared/JOBS.md, run through the plugin that Cordova creates in the example app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w414dp-h896dp-mdpi")
public class XFTMapPluginTest {
    // The screen is 414 x 896 px: 896 - 414 * 300 / 414.
    private static final int MAP_HEIGHT = 596;
    /**
     * A success result whose message is the string OK. Cordova quotes string messages as JSON, so
     * it renders as OK "OK", while a number such as 200 stays bare, as in removeMap OK 200.
     */
    private static final String OK = "OK \"OK\"";

    /**
     * Written from the bridge's worker thread and from the main looper while the test thread reads
     * it, hence a copy-on-write list; entries stay in the order they arrived.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    // Records what reaches the JavaScript: "<action> <status> <message>[ kept]".
    private final CordovaWebViewImpl javaScript = new CordovaWebViewImpl(null) {
        @Override
        public void sendPluginResult(PluginResult result, String action) {
            // The action parameter is really the callback id, which execOffUiThread sets to the
            // action name. getStatus is the enum ordinal, so 0 becomes NO_RESULT and 1 becomes OK,
            // and a bare Status result carries Cordova's canned message, giving lines like
            // getCurrentPosition NO_RESULT "No result" kept.
            results.add(action + " " + PluginResult.Status.values()[result.getStatus()] + " "
                    + result.getMessage() + (result.getKeepCallback() ? " kept" : ""));
        }
    };
    /**
     * Drives the activity's lifecycle; only the lifecycle test uses it after setup.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    /**
     * The instance Cordova made; tests read its package-visible mapView and main fields directly,
     * and mapView stays null until the UI thread builds the map.
     */
    private XFTMapPlugin plugin;
    private View webView;
    /**
     * Robolectric's shadow of this service is where the location client registers, so simulated
     * fixes reach the plugin through it.
     */
    private LocationManager locationManager;
    /**
     * Elapsed-realtime stamp of the last simulated fix in nanoseconds, starting at 0 in each test.
     */
    private long fixTime;

    @Before
    public void startApp() {
        // setup runs create through resume, so Cordova has read config.xml and built its plugins
        // before any test body runs.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        // Looked up by the service name it has in config.xml; the first job checks that this
        // lookup is not null.
        plugin = (XFTMapPlugin) activity.getAppView().getPluginManager().getPlugin("XFTMapPlugin");
        webView = activity.getAppView().getView();
        locationManager = activity.getApplication().getSystemService(LocationManager.class);
    }

    /** Calls execute as Cordova's bridge does, off the UI thread. */
    private boolean execOffUiThread(String action, String args) throws Exception {
        // Each call gets its own context with the action as callback id, so every result line
        // starts with the action. Cordova's context drops anything sent after a result without
        // keepCallback, so one context answers once unless it is kept open.
        CallbackContext callback = new CallbackContext(action, javaScript);
        FutureTask<Boolean> call = new FutureTask<>(() -> plugin.execute(action, new JSONArray(args), callback));
        // Running on another thread leaves the main looper paused under Robolectric, so anything
        // execute posts to the UI thread waits for an explicit idle. The 10-second get turns a
        // hang into a TimeoutException and wraps any exception from execute in an
        // ExecutionException.
        new Thread(call).start();
        return call.get(10, TimeUnit.SECONDS);
    }

    /** Calls execute as Cordova's bridge does, then lets the UI thread run. */
    private boolean exec(String action, String args) throws Exception {
        boolean handled = execOffUiThread(action, args);
        // Runs what execute posted to the UI thread, such as building the map or showing a dialog,
        // so callers can assert on it straight away.
        shadowOf(getMainLooper()).idle();
        return handled;
    }

    private void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(
                ACCESS_BACKGROUND_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
    }

    private AMap showMap(String locateCurrent) throws Exception {
        // With permissions granted first, createMap builds the map without asking; results is then
        // emptied so tests assert only what follows.
        grantLocation();
        exec("createMap", locateCurrent);
        results.clear();
        return plugin.mapView.getMap();
    }

    private void assertWebViewBelowMap(boolean below) {
        // Below the map means gravity BOTTOM with a top margin of MAP_HEIGHT, 596. Otherwise
        // gravity is unspecified and the margin 0, and the height stays MATCH_PARENT either way.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(below ? Gravity.BOTTOM : FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, params.gravity);
        assertEquals(below ? MAP_HEIGHT : 0, params.topMargin);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.height);
    }

    private static String text(LatLng point) {
        // Latitude first, so LatLng(29.6, 91.1) gives 29.6,91.1.
        return point.latitude + "," + point.longitude;
    }

    private static List<String> markers(AMap map) {
        List<String> markers = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) {
            // Each entry is the marker title, a space, then its position as text gives it.
            markers.add(marker.getTitle() + " " + text(marker.getPosition()));
        }
        return markers;
    }

    /** Waits for the location client that the plugin starts on Cordova's thread pool. */
    private void awaitLocationRequest() throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, so for about 5 seconds; if no listener appears it
        // returns quietly and the test's later asserts fail instead.
        for (int i = 0; i < 500 && shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    private void fix(double latitude, double longitude, float speed, float accuracy) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        // A second apart, as the client's interval asks.
        location.setElapsedRealtimeNanos(fixTime += 1_000_000_000);
        // Every registered listener gets the fix, and idling runs the client's callback on the
        // main looper, which hands it to the plugin as an AMapLocation with error code 0.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    private void startReading(String cap) throws Exception {
        // With GPS on, startUpdatePosition answers OK rather than the GPS error; cap is the JSON
        // argument array passed to it.
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        exec("startUpdatePosition", cap);
        exec("readUpdatePosition", "[]");
        awaitLocationRequest();
        // Drops the start and open-channel results so tests see only what their fixes produce.
        results.clear();
    }

    // Job 1
    @Test
    public void cordovaCreatesAndInitializesThePluginFromConfigXml() {
        assertNotNull(plugin);
        assertNotNull(plugin.main);
    }

    // Job 2
    @Test
    public void createMapShowsTheMapAboveTheWebView() throws Exception {
        grantLocation();
        // Only the return value is known at this point; the OK result and the map appear after the
        // main looper idles.
        assertTrue(execOffUiThread("createMap", "[true]"));
        // Nothing of the map is built on the bridge's thread.
        assertNull(plugin.mapView);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("createMap " + OK), results);
        FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) plugin.mapView.getLayoutParams();
        assertSame(webView.getParent(), plugin.mapView.getParent());
        assertEquals(MAP_HEIGHT, mapParams.height);
        assertEquals(Gravity.TOP, mapParams.gravity);
        assertWebViewBelowMap(true);
        AMap map = plugin.mapView.getMap();
        // With no fix yet, the camera sits at this fixed starting point at zoom 14.
        assertEquals("29.653491,91.171924", text(map.getCameraTarget()));
        assertEquals(14, map.getCameraZoom(), 0);
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertTrue(map.isLoadOfflineData());
        // 3 is LOCATION_TYPE_MAP_ROTATE; job 9 shows it turn to 5 once fixes are being read.
        assertEquals(3, map.getMyLocationStyle().getMyLocationType());
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.getUiSettings().isMyLocationButtonEnabled());
        // A non-boolean argument makes execute return false.
        assertFalse(exec("createMap", "[\"yes\"]"));
    }

    // Job 3
    @Test
    public void createMapWithoutPermissionsOffersTheSettingsAndBuildsTheMapOnReturn() throws Exception {
        // Nothing has been granted yet, so createMap asks for all three location permissions
        // instead of building the map.
        assertTrue(exec("createMap", "[false]"));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(ACCESS_BACKGROUND_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
                List.of(request.requestedPermissions));
        // Pops the oldest started activity so that the later call returns the settings screen.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        // With everything denied, nothing reaches the JavaScript yet, and a dialog offers the
        // app's settings.
        assertEquals(List.of(), results);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("拒绝", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button settingsButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("好的", settingsButton.getText().toString());
        settingsButton.performClick();
        shadowOf(getMainLooper()).idle();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.fendatec.cordova.example", settings.intent.getDataString());
        // Request code 1 marks the settings screen. Its return builds the map even with
        // RESULT_CANCELED, once the permissions are granted.
        assertEquals(1, settings.requestCode);
        // Granting before the return shows that the permissions held at that moment decide whether
        // the map is built.
        grantLocation();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("createMap " + OK), results);
        assertSame(webView.getParent(), plugin.mapView.getParent());
    }

    @Test
    public void anyGrantedLocationPermissionBuildsTheMap() throws Exception {
        exec("createMap", "[false]");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One grant, here coarse only, is enough: the map is built and no dialog appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("createMap " + OK), results);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Job 4
    @Test
    public void setMapVisibleHidesAndShowsTheMap() throws Exception {
        showMap("[false]");
        // Hiding makes the map INVISIBLE and gives the web view the whole screen; showing puts
        // both back, and each call answers OK.
        assertTrue(exec("setMapVisible", "[false]"));
        assertEquals(View.INVISIBLE, plugin.mapView.getVisibility());
        assertWebViewBelowMap(false);
        assertTrue(exec("setMapVisible", "[true]"));
        assertEquals(View.VISIBLE, plugin.mapView.getVisibility());
        assertWebViewBelowMap(true);
        assertEquals(List.of("setMapVisible " + OK, "setMapVisible " + OK), results);
    }

    // Job 5
    @Test
    public void removeMapDetachesTheMap() throws Exception {
        showMap("[false]");
        assertTrue(exec("removeMap", "[]"));
        // The map view is detached rather than hidden, and the web view gets the full screen back.
        assertNull(plugin.mapView.getParent());
        assertWebViewBelowMap(false);
        assertEquals(List.of("removeMap OK 200"), results);
    }

    // Job 6
    @Test
    public void setTracksReplacesTheTracks() throws Exception {
        AMap map = showMap("[false]");
        // This first track is drawn and then wiped by the next call, so only the second call's
        // tracks are asserted.
        exec("setTracks", "[[[[91.0, 29.0], [91.05, 29.05]]], true, false]");
        // Each track is an array of [longitude, latitude] pairs, followed by two flags; here there
        // are two tracks, of two points and one point.
        assertTrue(exec("setTracks", "[[[[91.1, 29.6], [91.2, 29.7]], [[91.3, 29.8]]], true, true]"));
        List<String> lines = new ArrayList<>();
        for (PolylineOptions line : map.getPolylines()) {
            assertEquals(12, line.getWidth(), 0);
            assertEquals(Color.BLUE, line.getColor());
            List<String> points = new ArrayList<>();
            line.getPoints().forEach(point -> points.add(text(point)));
            lines.add(String.join(" ", points));
        }
        // Points come back swapped, so [91.1, 29.6] becomes 29.6,91.1, and each track is one blue
        // polyline 12 wide.
        assertEquals(List.of("29.6,91.1 29.7,91.2", "29.8,91.3"), lines);
        // The start marker takes the first point of the first track, and the end marker the last
        // point of the last track, 29.8,91.3.
        assertEquals(List.of("起点 29.6,91.1", "终点 29.8,91.3"), markers(map));
        // With both flags true, the camera moves to the start point.
        assertEquals("29.6,91.1", text(map.getCameraTarget()));
        assertEquals(List.of("setTracks " + OK, "setTracks " + OK), results);
    }

    @Test
    public void setTracksKeepsMyLocationAndLeavesOutWhatIsNotAskedFor() throws Exception {
        AMap map = showMap("[true]");
        // With both flags false, only the start marker is added and the camera stays where
        // createMap put it.
        exec("setTracks", "[[[[91.1, 29.6], [91.2, 29.7]]], false, false]");
        assertEquals(List.of("起点 29.6,91.1"), markers(map));
        assertEquals("29.653491,91.171924", text(map.getCameraTarget()));
        // Replacing the tracks keeps the my-location layer that createMap turned on.
        assertTrue(map.isMyLocationEnabled());
        // An empty track still makes one polyline, but no markers and no camera move.
        exec("setTracks", "[[[]], true, true]");
        assertEquals(1, map.getPolylines().size());
        assertEquals(List.of(), markers(map));
        assertEquals("29.653491,91.171924", text(map.getCameraTarget()));
    }

    // Job 7
    @Test
    public void getCurrentPositionAnswersWithTheNextFix() throws Exception {
        // GPS must be on, or the client registers no request at all.
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        // Each call answers NO_RESULT kept at once, then OK or ERROR when the next fix or failure
        // arrives, which closes that callback.
        assertTrue(exec("getCurrentPosition", "[]"));
        awaitLocationRequest();
        fix(29.65, 91.17, 1.5f, 5);
        assertTrue(exec("getCurrentPosition", "[]"));
        awaitLocationRequest();
        // The failure is fed straight to the plugin, since the client only ever delivers code 0;
        // code 12 comes back as ERROR with errorCode and errorInfo.
        plugin.onLocationChanged(new AMapLocation(new Location(GPS_PROVIDER), 12, "no permission"));
        assertTrue(exec("getCurrentPosition", "[]"));
        awaitLocationRequest();
        // Speed 0 and accuracy 8 print as whole numbers in the JSON, while 1.5 keeps its fraction.
        fix(29.66, 91.18, 0, 8);
        assertEquals(List.of(
                "getCurrentPosition NO_RESULT \"No result\" kept",
                "getCurrentPosition OK {\"latitude\":29.65,\"longitude\":91.17,\"speed\":1.5,\"provider\":\"gps\",\"accuracy\":5}",
                "getCurrentPosition NO_RESULT \"No result\" kept",
                "getCurrentPosition ERROR {\"errorCode\":12,\"errorInfo\":\"no permission\"}",
                "getCurrentPosition NO_RESULT \"No result\" kept",
                "getCurrentPosition OK {\"latitude\":29.66,\"longitude\":91.18,\"speed\":0,\"provider\":\"gps\",\"accuracy\":8}"),
                results);
    }

    // Job 8
    @Test
    public void startUpdatePositionReportsWhetherLocationIsOn() throws Exception {
        // With GPS and network both off, startUpdatePosition answers ERROR. Network alone is then
        // enough for OK 200, and the argument may be left out.
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, false);
        assertTrue(exec("startUpdatePosition", "[10]"));
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
        assertTrue(exec("startUpdatePosition", "[]"));
        assertEquals(List.of("startUpdatePosition ERROR \"请开启手机的GPS定位功能\"", "startUpdatePosition OK 200"), results);
    }

    // Job 9
    @Test
    public void readUpdatePositionSendsEachFixAndKeepsTheChannelOpen() throws Exception {
        AMap map = showMap("[true]");
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        exec("startUpdatePosition", "[0]");
        results.clear();
        // The channel opens with NO_RESULT kept, and every fix after that is sent as OK kept on
        // the same callback.
        assertTrue(exec("readUpdatePosition", "[]"));
        awaitLocationRequest();
        fix(29.65, 91.17, 1, 5);
        // Once fixes are read, the my-location layer changes to type 5,
        // LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER.
        assertEquals(5, map.getMyLocationStyle().getMyLocationType());
        fix(29.66, 91.17, 1, 5);
        assertEquals(List.of(
                "readUpdatePosition NO_RESULT \"No result\" kept",
                "readUpdatePosition OK {\"latitude\":29.65,\"longitude\":91.17,\"speed\":1,\"provider\":\"gps\",\"accuracy\":5} kept",
                "readUpdatePosition OK {\"latitude\":29.66,\"longitude\":91.17,\"speed\":1,\"provider\":\"gps\",\"accuracy\":5} kept"),
                results);
    }

    @Test
    public void readUpdatePositionHoldsBackInaccurateRepeatedAndNearStillFixes() throws Exception {
        startReading("[25.7]");
        // The expected outcomes, in order, are as follows. This 25.5 m fix is held back although
        // it is under 25.7, and the next one, at 5 m, is sent. Its exact repeat is held. A
        // 0.00005-degree move at speed 0 is held, and a 0.0001-degree move from the sent fix at
        // speed 0 is sent.
        fix(29.65, 91.17, 1, 25.5f);
        fix(29.65, 91.17, 1, 5);
        fix(29.65, 91.17, 1, 5);
        fix(29.65005, 91.17, 0, 5);
        fix(29.6501, 91.17, 0, 5);
        plugin.onLocationChanged(new AMapLocation(new Location(GPS_PROVIDER), 12, "no permission"));
        List<String> sent = new ArrayList<>();
        for (String result : results) {
            // Cuts each line at its first comma, so an OK keeps only its latitude and a hold keeps
            // only errorCode 13, as in readUpdatePosition OK {"latitude":29.6501.
            sent.add(result.substring(0, result.indexOf(',')));
        }
        // Held-back fixes arrive as NO_RESULT with errorCode 13, so the JavaScript hears of them
        // without the channel closing.
        assertEquals(List.of(
                "readUpdatePosition NO_RESULT {\"errorCode\":13",
                "readUpdatePosition OK {\"latitude\":29.65",
                "readUpdatePosition NO_RESULT {\"errorCode\":13",
                "readUpdatePosition NO_RESULT {\"errorCode\":13",
                "readUpdatePosition OK {\"latitude\":29.6501",
                "readUpdatePosition ERROR {\"errorCode\":12"), sent);
        // Errors are sent kept too, so a failure does not end the reading.
        assertTrue(results.get(5).endsWith("\"errorInfo\":\"no permission\"} kept"));
    }

    // Job 10
    @Test
    public void stopUpdatePositionEndsTheClientAndALaterReadStartsAnother() throws Exception {
        startReading("[0]");
        assertTrue(exec("stopUpdatePosition", "[]"));
        // Stopping removes the client's requests from the LocationManager.
        assertEquals(List.of(), shadowOf(locationManager).getLocationUpdateListeners());
        // A read after stop starts a fresh client, which has to register its request like the
        // first.
        exec("readUpdatePosition", "[]");
        awaitLocationRequest();
        fix(29.65, 91.17, 1, 5);
        assertEquals(List.of(
                "stopUpdatePosition " + OK,
                "readUpdatePosition NO_RESULT \"No result\" kept",
                "readUpdatePosition OK {\"latitude\":29.65,\"longitude\":91.17,\"speed\":1,\"provider\":\"gps\",\"accuracy\":5} kept"),
                results);
    }

    // Job 11
    @Test
    public void navigationMapShowsTheRoutePage() throws Exception {
        // The arguments are longitude, latitude, destination name and a travel type as a string.
        // Type 1 gives walking, on a route page with no start and no waypoints.
        assertTrue(exec("navigationMap", "[91.17, 29.65, \"布达拉宫\", \"1\"]"));
        AmapNaviParams params = AmapNaviPage.getInstance().getRouteParams();
        assertNull(params.getStart());
        assertEquals(List.of(), params.getWays());
        assertEquals("布达拉宫", params.getEnd().getName());
        assertEquals("29.65,91.17", text(params.getEnd().getCoordinate()));
        assertEquals(AmapNaviType.WALK, params.getNaviType());
        assertEquals(AmapPageType.ROUTE, params.getPageType());
        assertEquals(List.of("navigationMap OK 200"), results);
    }

    @Test
    public void navigationMapTypesAndMissingArguments() throws Exception {
        // 2 is riding and 3 is motorcycle. With no arguments at all, the type falls back to
        // driving, the name to empty and the destination to 0,0.
        exec("navigationMap", "[1, 2, \"a\", \"2\"]");
        assertEquals(AmapNaviType.RIDE, AmapNaviPage.getInstance().getRouteParams().getNaviType());
        exec("navigationMap", "[1, 2, \"a\", \"3\"]");
        assertEquals(AmapNaviType.MOTORCYCLE, AmapNaviPage.getInstance().getRouteParams().getNaviType());
        exec("navigationMap", "[]");
        AmapNaviParams params = AmapNaviPage.getInstance().getRouteParams();
        assertEquals(AmapNaviType.DRIVER, params.getNaviType());
        assertEquals("", params.getEnd().getName());
        assertEquals("0.0,0.0", text(params.getEnd().getCoordinate()));
    }

    // Job 12
    @Test
    public void showOfflineManagementAnswersWhenTheScreenReturns() throws Exception {
        assertTrue(exec("showOfflineManagement", "[]"));
        IntentForResult offline = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OfflineMapActivity.class.getName(), offline.intent.getComponent().getClassName());
        // Request code 200 ties the return to this call. RESULT_OK answers success and any other
        // result answers fail, each as a quoted string.
        assertEquals(200, offline.requestCode);
        shadowOf(activity).receiveResult(offline.intent, Activity.RESULT_OK, null);
        exec("showOfflineManagement", "[]");
        offline = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(offline.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("showOfflineManagement OK \"success\"", "showOfflineManagement OK \"fail\""), results);
    }

    // Job 13
    @Test
    public void unknownActionIsRefused() throws Exception {
        // An unknown action returns false and still answers the JavaScript with an ERROR whose
        // message is INVALID_ACTION.
        assertFalse(exec("zoomMap", "[]"));
        assertEquals(List.of("zoomMap ERROR \"INVALID_ACTION\""), results);
    }

    // Job 14
    @Test
    public void pauseResumeAndDestroyReachTheMapView() throws Exception {
        showMap("[false]");
        // The activity's pause, resume and destroy reach the map view, which records the last
        // state as a string.
        app.pause();
        assertEquals("paused", plugin.mapView.getLifecycleState());
        app.resume();
        assertEquals("resumed", plugin.mapView.getLifecycleState());
        app.stop().destroy();
        assertEquals("destroyed", plugin.mapView.getLifecycleState());
    }
}
