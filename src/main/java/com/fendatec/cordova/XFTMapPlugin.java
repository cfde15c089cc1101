/*
 * Bridges a Cordova web app to the AMap SDK for device location, an embedded map with drawn
 * tracks, route navigation and offline map management. execute dispatches each JavaScript action.
 * Single fixes run on curLocationClient and answer curCallbackContext; continuous updates run on
 * locationClient and answer mainCallbackContext. Both clients report to the one onLocationChanged,
 * which tells them apart by whether curLocationOption is a one-shot option. createMap must pass
 * checkPermissions first; the map view is then added above the web view in its parent FrameLayout,
 * and setMapVisible pushes the web view down by mapHeight, while removeMap, setMapVisible and
 * setTracks use the view or map that createMap built.
 */
package com.fendatec.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XFTMapPlugin extends CordovaPlugin implements AMapLocationListener {

    /**
     * Application context kept statically from initialize; both location clients and
     * isLocationEnabled use it.
     */
    private static Context mContext;
    private static final String TAG = XFTMapPlugin.class.getSimpleName();
    private static final double EARTH_RADIUS = 6378.137;

    private static final String START_LOCATION_ACTION = "startUpdatePosition";
    private static final String STOP_LOCATION_ACTION = "stopUpdatePosition";
    private static final String GET_LOCATION_ACTION = "getCurrentPosition";
    private static final String READ_LOCATION_ACTION = "readUpdatePosition";
    private static final String CREATE_MAP_ACTION = "createMap";
    private static final String SET_MAP_VISIBLE_ACTION = "setMapVisible";
    private static final String REMOVE_MAP_ACTION = "removeMap";
    private static final String SET_TRACKS_ACTION = "setTracks";
    private static final String SHOW_OFFLINE_MANAGEMENT_ACTION = "showOfflineManagement";

    /**
     * Speed threshold, in the unit AMapLocation.getSpeed reports, used by adjustDistanceFilter;
     * minFilter is the same value as a float and is the filter's floor, and minInterval is the
     * continuous fix interval in seconds.
     */
    private final int minSpeed = 4;
    private final float minFilter = minSpeed;
    private final int minInterval = 1;
    /**
     * Set to minFilter in initialize, then tuned on each forwarded-candidate fix by
     * adjustDistanceFilter.
     */
    private float distanceFilter = 0.f;
    /**
     * Largest accuracy value a continuous fix may report and still be forwarded;
     * startUpdatePosition replaces it, turning 0 into 30.
     */
    private float accuracyCap = 30.f;
    /**
     * Callback of the most recent execute call of any action; removeMap and onActivityResult reply
     * through it, so a later call changes where a pending activity result is sent.
     */
    private CallbackContext cCtx;
    /**
     * Callback of the pending getCurrentPosition request; endOnceLocation sends it the one final
     * result.
     */
    private CallbackContext curCallbackContext;

    private static final int SETTING_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;

    private AMapLocationClient curLocationClient = null;
    private AMapLocationClientOption curLocationOption = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Coordinates of the last continuous fix forwarded to JavaScript; they stay 0 until the first
     * one, which keeps the stationary distance check in onLocationChanged off.
     */
    private double lastLat = 0;
    private double lastLng = 0;

    /**
     * Callback for continuous updates and for the startUpdatePosition reply; location results on
     * it keep the callback open.
     */
    private CallbackContext mainCallbackContext;
    /**
     * Callback of createMap, answered only once the map view has been attached.
     */
    private CallbackContext mapCallbackContext;

    //==========================================================map==================================================================

    protected ViewGroup root;
    protected RelativeLayout main;
    protected MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Pixel height of the map strip at the top of the screen, computed in initialize; it is also
     * the web view's top margin while the map is shown.
     */
    private float mapHeight = 1000;

    /**
     * First createMap argument; when true, createMap turns on the map's location layer.
     */
    private boolean shouldLocateCurrent = false;
    /**
     * Set by createMap when the location layer is on; the next fix delivered to onLocationChanged
     * switches the layer style once and clears it.
     */
    private boolean myLocationFirstChanged = false;

    /**
     * Checked before the map is built; onRequestPermissionResult compares its length with the
     * number of permissions the system answered for.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //==========================================================实现接口==================================================================

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = cordova.getActivity().getApplicationContext();
        // 隐私合规
        ServiceSettings.updatePrivacyShow(cordova.getContext(), true, true);
        // Privacy consent is declared here, before execute can create any AMap location client or
        // map.
        ServiceSettings.updatePrivacyAgree(cordova.getContext(), true);

        this.main = new RelativeLayout(cordova.getActivity().getApplicationContext());
        distanceFilter = minFilter;

        // 根据屏幕尺寸计算地图高度
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer arithmetic on pixel sizes: on a 1080 by 2340 screen, 1080 * 300 / 414 is 782
        // after truncation, so mapHeight is 2340 - 782 = 1558 and the web view keeps the lower 782
        // pixels.
        this.mapHeight = dm.heightPixels - dm.widthPixels * 300 / 414;
    }

    /**
     * Dispatches by action name. Branches that return send their own reply. removeMap, setTracks
     * and stopUpdatePosition fall through to the shared OK reply at the end, while createMap
     * defers its reply to the UI thread. An exception inside a try block returns false without any
     * reply, and an unknown action gets an ERROR carrying the INVALID_ACTION name.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.cCtx = callbackContext;
        Log.d(TAG, " action code:" + action);

        // Opens the offline map page and returns at once; the page's outcome arrives later through
        // onActivityResult.
        if (SHOW_OFFLINE_MANAGEMENT_ACTION.equals(action)) {
            try {
                this.showOfflineManagement();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        else if (CREATE_MAP_ACTION.equals(action)) {
            try {
                this.mapCallbackContext = callbackContext;
                // args[0] must be a Boolean, else the cast throws and execute returns false before
                // any permission check.
                shouldLocateCurrent = (Boolean) args.get(0);
                // 注意：权限检查是异步的，这里不能直接 cCtx.success，要在回调里回
                checkPermissions(needPermissions);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else if(REMOVE_MAP_ACTION.equals(action)) {
            try {
                this.removeMap();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Replies 200 once the hide and detach have been posted to the UI thread, not once
            // they have run.
            cCtx.success(200);
        }
        else if(SET_MAP_VISIBLE_ACTION.equals(action)) {
            Boolean visible = (Boolean) args.get(0);
            try {
                this.setMapVisible(visible);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(false);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }
        else if(SET_TRACKS_ACTION.equals(action))
        {
            Log.d(TAG, "execute: " + args.toString());

            try {
                // Expects args as [lines, showLastMarker, moveCamera]; drawing is posted to the UI
                // thread, so the OK reply below can arrive before it.
                this.setTracks(args.getJSONArray(0),args.getBoolean(1),args.getBoolean(2));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else if(GET_LOCATION_ACTION.equals(action))
        {
            // The NO_RESULT reply with keep-callback holds the JavaScript callback open until
            // endOnceLocation answers it.
            curCallbackContext = callbackContext;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            curCallbackContext.sendPluginResult(pluginResult);
            // A client is started only while none is pending; a second call before the fix arrives
            // replaces curCallbackContext, so only the latest caller gets the fix.
            if (curLocationClient == null) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        // Option and client are created together, so after endOnceLocation clears
                        // both the next request builds fresh ones.
                        if (curLocationOption == null) {
                            curLocationOption = new AMapLocationClientOption();
                            try {
                                curLocationClient = new AMapLocationClient(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // One-shot mode is what onLocationChanged checks to route a fix to
                        // curCallbackContext rather than the continuous channel.
                        curLocationOption.setOnceLocation(true);
                        curLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        curLocationClient.setLocationOption(curLocationOption);
                        curLocationClient.setLocationListener(XFTMapPlugin.this);
                        curLocationClient.startLocation();
                    }
                });
            }
            return true;
        }
        else if(READ_LOCATION_ACTION.equals(action))
        {
            // Continuous updates: mainCallbackContext is held open with NO_RESULT, and a client
            // starts only if none is already running.
            setCallbackContext(callbackContext);
            final PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            mainCallbackContext.sendPluginResult(result);
            if (locationClient == null) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        if (locationOption == null) {
                            locationOption = new AMapLocationClientOption();
                        }
                        // One fix per minInterval seconds, 1000 ms at the current value, with GPS
                        // preferred, mock locations refused and no address lookup.
                        locationOption.setInterval(minInterval * 1000);
                        locationOption.setNeedAddress(false);
                        locationOption.setOnceLocation(false);
                        locationOption.setGpsFirst(true);
                        locationOption.setHttpTimeOut(11000);
                        locationOption.setWifiScan(true);
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        locationOption.setMockEnable(false);
                        try {
                            locationClient = new AMapLocationClient(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        locationClient.setLocationOption(locationOption);
                        locationClient.setLocationListener(XFTMapPlugin.this);
                        locationClient.startLocation();
                    }
                });
            }
            return true;
        }
        else if ("navigationMap".equals(action))
        {
            navigationMap(action,args,callbackContext);
            // navigationMap only opens the route page, so OK with 200 is sent at once, not when
            // navigation ends.
            final PluginResult result = new PluginResult(PluginResult.Status.OK,200);
            result.setKeepCallback(false);
            callbackContext.sendPluginResult(result);
            return true;
        }
        else if (START_LOCATION_ACTION.equals(action))
        {
            // Accuracy cap from args[0] read as an integer: [50] gives 50, while no argument or 0
            // falls back to 30. This action starts no client; it only sets the cap, takes over
            // mainCallbackContext and reports whether a GPS or network provider is on.
            float cap = 0.f;
            if(args.length() > 0){
                cap = args.getInt(0);
            }
            this.accuracyCap = cap;
            if (accuracyCap == 0.f)
            {
                accuracyCap = 30.f;
            }
            setCallbackContext(callbackContext);
            PluginResult result;
            if(isLocationEnabled(mContext))
            {
                result = new PluginResult(PluginResult.Status.OK,200);
            }
            else
            {
                result = new PluginResult(PluginResult.Status.ERROR, "请开启手机的GPS定位功能");
            }
            result.setKeepCallback(false);
            mainCallbackContext.sendPluginResult(result);
            return true;
        }
        else if (STOP_LOCATION_ACTION.equals(action))
        {
            try {
                this.stopLocation();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            final PluginResult result = new PluginResult(PluginResult.Status.ERROR, PluginResult.Status.INVALID_ACTION.toString());
            result.setKeepCallback(false);
            callbackContext.sendPluginResult(result);
            return false;
        }

        // createMap 的结果在地图加入界面后再回调
        if (!CREATE_MAP_ACTION.equals(action)) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(false);
            callbackContext.sendPluginResult(pluginResult);
        }

        return true;
    }

    /**
     * Returns args[index] as a string, or an empty string when the index is missing or unreadable.
     */
    public String getArgsString(JSONArray args, int index) {
        try {
            return args.getString(index);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns args[index] as a double, or 0 when the index is missing or not a number, so missing
     * coordinates become 0.
     */
    public Double getArgsDouble(JSONArray args, int index) {
        try {
            return args.getDouble(index);
        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Args are [longitude, latitude, name, type], while LatLng takes latitude first. The
     * destination becomes the end Poi, with no start Poi and an empty waypoint list, and the SDK's
     * route page opens on the activity.
     */
    public boolean navigationMap(String action, JSONArray args, CallbackContext contextCallback) throws JSONException {
        Double lng = getArgsDouble(args, 0);
        Double lat = getArgsDouble(args, 1);
        String name = getArgsString(args, 2);
        String type = getArgsString(args, 3);
        ArrayList<Poi> list = new ArrayList<Poi>();
        Poi poi = new Poi(name, new LatLng(lat, lng), null);

        AmapNaviType naviType = AmapNaviType.DRIVER;
        // Type "1" walks, "2" rides and "3" uses a motorcycle; any other value, including a
        // missing one, keeps driving.
        if ("1".equals(type)) {
            naviType = AmapNaviType.WALK;
        } else if ("2".equals(type)) {
            naviType = AmapNaviType.RIDE;
        } else if ("3".equals(type)) {
            naviType = AmapNaviType.MOTORCYCLE;
        }
        AmapNaviParams naviParams = new AmapNaviParams(null, list, poi, naviType, AmapPageType.ROUTE);
        AmapNaviPage.getInstance().showRouteActivity(this.cordova.getActivity(), naviParams, null);
        return true;
    }

    /**
     * True when either the GPS or the network provider is enabled in system settings; it does not
     * look at permissions.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * MapView must receive the activity lifecycle calls itself; the plugin forwards destroy, pause
     * and resume.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        stopLocation();
    }

    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public CallbackContext getCallbackContext() {
        return this.mainCallbackContext;
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.mainCallbackContext = callbackContext;
    }

    /**
     * SETTING_REQUEST_CODE comes back from the app settings page opened by the missing-permission
     * dialog and restarts the permission check for createMap. Any other request code, such as 200
     * from showOfflineManagement, answers cCtx with "success" on RESULT_OK and "fail" otherwise.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, " request code"+requestCode);
        Log.d(TAG, " result code"+resultCode);
        if (requestCode == SETTING_REQUEST_CODE) {
            checkPermissions(needPermissions);
        } else if(resultCode == Activity.RESULT_OK){
            cCtx.success("success");
        }else{
            cCtx.success("fail");
        }
    }

    /**
     * Both clients report here. A successful fix goes to curCallbackContext if a one-shot request
     * is pending. Otherwise it must pass three filters before reaching mainCallbackContext:
     * accuracy within accuracyCap, coordinates different from the last forwarded ones, and, while
     * standing still, a move of at least 10 metres. Each filtered fix is answered with NO_RESULT,
     * errorCode 13 and an open callback.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        try {
            JSONObject data = new JSONObject();
            if (amapLocation != null) {
                // Runs on the first fix from either client after createMap enabled the location
                // layer: the layer switches to continuous rotation without re-centring the map.
                if(myLocationFirstChanged)
                {
                    myLocationFirstChanged = false;
                    MyLocationStyle myLocationStyle = aMap.getMyLocationStyle();
                    myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);//连续定位、蓝点不会移动到地图中心点，定位点依照设备方向旋转
                    aMap.setMyLocationStyle(myLocationStyle);
                }
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {//定位成功回调信息，设置相关消息
                    data.put("latitude", amapLocation.getLatitude());
                    data.put("longitude", amapLocation.getLongitude());
                    data.put("speed", amapLocation.getSpeed());
                    data.put("provider", amapLocation.getProvider());
                    data.put("accuracy", amapLocation.getAccuracy());

                    Log.d(TAG, amapLocation.toStr(3));
                    Log.d(TAG, "speed:" + amapLocation.getSpeed());

                    // curLocationOption is non-null from the time the getCurrentPosition worker
                    // creates it until endOnceLocation clears it.
                    final PluginResult result = new PluginResult(PluginResult.Status.OK, data);
                    //如果是单次请求定位，则关闭
                    if(curLocationOption != null && curLocationOption.isOnceLocation())
                    {
                        endOnceLocation(result);
                    }
                    else
                    {
                        result.setKeepCallback(true);

                        //封装自定义过滤条件
                        if (amapLocation.getAccuracy() > accuracyCap) {
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("errorCode", 13);
                            dataObject.put("errorInfo", "The Accuracy is more than " + 200);
                            PluginResult result1 = new PluginResult(PluginResult.Status.NO_RESULT, dataObject);
                            result1.setKeepCallback(true);
                            mainCallbackContext.sendPluginResult(result1);
                            return;
                        }
                        // Exact equality with the last forwarded fix; the first fix is compared
                        // against 0, 0.
                        if (lastLat == amapLocation.getLatitude() && lastLng == amapLocation.getLongitude()){
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("errorCode", 13);
                            dataObject.put("errorInfo", "The Accuracy is equal the last location");
                            PluginResult result1 = new PluginResult(PluginResult.Status.NO_RESULT, dataObject);
                            result1.setKeepCallback(true);
                            mainCallbackContext.sendPluginResult(result1);
                            return;
                        }

                        // Only fixes that pass the two checks above tune distanceFilter.
                        adjustDistanceFilter(amapLocation);

                        // Stationary check, skipped while lastLat is not positive: at speed 0, a
                        // fix 6 metres from the last forwarded one is dropped, and one 12 metres
                        // away is sent.
                        if(lastLat > 0 && amapLocation.getSpeed() <= 0 ) {
                            //优化原来的距离完全一样的情况， 当速度为零的时候，距离相差10米的算上位置精准
                            float [] distances = new float[1];
                            Location.distanceBetween(lastLat, lastLng, amapLocation.getLatitude(), amapLocation.getLongitude(), distances);
                            if ( distances[0] < 10) {
                                JSONObject dataObject = new JSONObject();
                                dataObject.put("errorCode", 13);
                                dataObject.put("errorInfo", "The distance is smaller than 100m");
                                PluginResult result1 = new PluginResult(PluginResult.Status.NO_RESULT, dataObject);
                                result1.setKeepCallback(true);
                                mainCallbackContext.sendPluginResult(result1);
                                return;
                            }
                        }
                        // Only forwarded fixes become the reference for later comparisons.
                        lastLat = amapLocation.getLatitude();
                        lastLng = amapLocation.getLongitude();
                        mainCallbackContext.sendPluginResult(result);
                    }
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    data.put("errorCode", amapLocation.getErrorCode());
                    data.put("errorInfo", amapLocation.getErrorInfo());
                    final PluginResult result = new PluginResult(PluginResult.Status.ERROR, data);
                    // A pending single-fix request takes the error and ends, as it does a fix.
                    if (curLocationOption != null && curLocationOption.isOnceLocation()) {
                        endOnceLocation(result);
                    } else {
                        // Error on the continuous channel: the callback stays open unless
                        // locationOption is one-shot, which readUpdatePosition never sets.
                        result.setKeepCallback(!locationOption.isOnceLocation());
                        mainCallbackContext.sendPluginResult(result);
                    }
                }
            } else {
                // Null fix gets errorCode 14; on the continuous channel error() is a final result,
                // so that callback closes.
                data.put("errorCode", 14);
                data.put("errorInfo", "amapLocation is null");
                if (curLocationOption != null && curLocationOption.isOnceLocation()) {
                    endOnceLocation(new PluginResult(PluginResult.Status.ERROR, data));
                } else {
                    mainCallbackContext.error(data);
                }
            }
        }
        catch (Exception e) {
            // Any exception here ends a pending single-fix request with an error; else it ends the
            // continuous channel and tears down the continuous client.
            if (curLocationOption != null && curLocationOption.isOnceLocation()) {
                curLocationOption = null;
                curLocationClient = null;
                curCallbackContext.error(e.getMessage());
                return;
            }
            mainCallbackContext.error(e.getMessage());
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
            result.setKeepCallback(false);
            mainCallbackContext.sendPluginResult(result);
            this.stopLocation();
        }
    }

    /**
     * Ends a pending getCurrentPosition request with its result. Clearing both fields lets the next
     * getCurrentPosition build a new client, because execute only starts one while
     * curLocationClient is null.
     */
    private void endOnceLocation(PluginResult result) {
        result.setKeepCallback(false);
        curLocationClient.onDestroy();
        curLocationOption = null;
        curLocationClient = null;
        curCallbackContext.sendPluginResult(result);
    }

    //==================================map====================================

    private void createMap()
    {
        // Called on the UI thread by checkPermissions, or from onRequestPermissionResult. It
        // builds a normal-type map view, attaches it and replies to mapCallbackContext, then shows
        // it, centres the camera and optionally enables the location layer.
        Log.d(TAG, "createMap: "+webView.getView().getZ());
        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.mapType(AMap.MAP_TYPE_NORMAL);
        // The map view of an earlier createMap is released before it is replaced.
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = new MapView(cordova.getContext(), aMapOptions);
        // The view gets its create call here; onPause, onResume and onDestroy forward the later
        // lifecycle calls to it.
        mapView.onCreate(new Bundle());
        // This runs on the UI thread, so the add and the OK reply run at once and setMapVisible
        // below runs after them: the view is attached before the web view is moved.
        cordova.getActivity().runOnUiThread(() -> {
            FrameLayout.LayoutParams mapFp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mapFp.height = (int)mapHeight;
            mapFp.gravity = Gravity.TOP;
            mapView.setLayoutParams(mapFp);
            ((FrameLayout) webView.getView().getParent()).addView(mapView);

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(false);
            mapCallbackContext.sendPluginResult(result);
        });
        setMapVisible(true);
        aMap = mapView.getMap();

        // Fixed initial centre at zoom 14, independent of the device location.
        LatLng latLng = new LatLng(29.653491, 91.171924);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
        aMap.moveCamera(cameraUpdate);
        // Enables loading offline map data, such as regions downloaded from the offline management
        // page.
        aMap.setLoadOfflineData(true);
        uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);

        // 只配置样式和开启地图定位层
        if(shouldLocateCurrent) {
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE);
            myLocationStyle.interval(1000);
            myLocationStyle.strokeColor(Color.argb(255, 25, 122, 253));
            myLocationStyle.radiusFillColor(Color.argb(100, 25, 122, 253));
            myLocationStyle.strokeWidth(1.f);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            // onLocationChanged swaps the style to LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER on the
            // next plugin fix, so MAP_ROTATE applies only until then.
            myLocationFirstChanged = true;
            uiSettings.setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Hides the map and restores the full-size web view, then detaches the view. mapView itself
     * stays set, and the next createMap destroys it before making a new one.
     */
    private void removeMap(){
        setMapVisible(false);
        cordova.getActivity().runOnUiThread(() -> ((FrameLayout) webView.getView().getParent()).removeView(mapView));
    }

    /**
     * Both branches replace the web view's layout params. When shown, the web view gets top margin
     * mapHeight, so with mapHeight 1558 it starts 1558 pixels down below the map strip. When
     * hidden, the map is INVISIBLE but still attached and the web view fills the parent again.
     * Needs the mapView from createMap.
     */
    private void setMapVisible(boolean visible){
        cordova.getActivity().runOnUiThread(() -> {
            mapView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            FrameLayout.LayoutParams fp;
            if(visible) {
                fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fp.gravity = Gravity.BOTTOM;
                fp.topMargin = (int) mapHeight;
            } else {
                fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            webView.getView().setLayoutParams(fp);
        });
    }

    /**
     * args is a list of lines, each a list of [longitude, latitude] pairs. The map is cleared and
     * each line is drawn as a 12-pixel blue polyline. A start marker goes on the first point read,
     * and an optional end marker on the last point read across all lines.
     */
    private void setTracks(JSONArray args, Boolean showLastMarker, Boolean moveCamera){
        cordova.getActivity().runOnUiThread(() -> {
            aMap.clear(true);
            LatLng startPoint = null;
            LatLng endPoint = null;
            for (int i = 0; i < args.length(); i++) {
                try {
                    JSONArray lineData = args.getJSONArray(i);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    for (int j = 0; j < lineData.length(); j++) {
                        JSONArray point = lineData.getJSONArray(j);
                        // Index 1 is latitude and index 0 longitude, the reverse of LatLng's
                        // argument order.
                        endPoint = new LatLng(point.getDouble(1), point.getDouble(0));
                        if (startPoint == null) {
                            startPoint = endPoint;
                        }
                        polylineOptions.add(endPoint);
                    }
                    polylineOptions.width(12).color(Color.BLUE);
                    aMap.addPolyline(polylineOptions);
                } catch (JSONException e) {
                    // A malformed line gets no polyline, but points read from it before the error
                    // still count for startPoint and endPoint.
                    e.printStackTrace();
                }
            }

            // 没有任何轨迹点时不添加标记
            if (startPoint == null) {
                return;
            }
            aMap.addMarker(new MarkerOptions().position(startPoint).title("起点"));
            if(showLastMarker && endPoint != null) {
                aMap.addMarker(new MarkerOptions().position(endPoint).title("终点"));
            }
            // Pans to the start point, animated, at the current zoom.
            if(moveCamera) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(startPoint);
                aMap.animateCamera(cameraUpdate);
            }
        });
    }

    // 打开离线地图
    private void showOfflineManagement() {
        // Request code 200 matches no branch of its own, so onActivityResult answers cCtx with
        // "success" or "fail" when the page closes.
        Intent offlineMapIntent = new Intent(cordova.getContext(), OfflineMapActivity.class);
        cordova.startActivityForResult(this, offlineMapIntent, 200);
    }

    /**
     * Stops, destroys and nulls the continuous client, so the next readUpdatePosition builds a new
     * one; the single-fix client is untouched, including when onDestroy calls this.
     */
    private void stopLocation()
    {
        if (null != locationClient) {
            if(locationClient.isStarted()) {
                locationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            }
            locationClient.onDestroy();
            locationClient = null;//销毁定位客户端，同时销毁本地定位服务
        }
    }

    /**
     * Follows speed with hysteresis. Below minSpeed the filter returns to minFilter; otherwise it
     * moves to speed + 0.5, but only when it differs from the speed by more than 10 percent.
     * Example: from 4, speed 10 gives |4 - 10| / 4 = 1.5, so it becomes 10.5; a following speed of
     * 10.2 gives 0.3 / 10.5 ≈ 0.029, so it stays at 10.5.
     */
    private void adjustDistanceFilter(AMapLocation location) {
        float currentSpeed = location.getSpeed();
        if (currentSpeed < minSpeed) {
            if (Math.abs(distanceFilter - minFilter) > 0.1f) {
                distanceFilter = minFilter;
            }
        } else {
            float speedPercentDiff = Math.abs(distanceFilter - currentSpeed) / distanceFilter;
            if (speedPercentDiff > 0.1f || distanceFilter <= 0) {
                distanceFilter = currentSpeed + 0.5f;
            }
        }

    }

    /**
     * 设置权限回调
     */
    private void checkPermissions(String... permissions) {
        // Before API 23 permissions are granted at install time, so the map is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needRequestPermissionList = findDeniedPermissions(permissions);
            // With nothing left to request, the map is built on the UI thread; otherwise
            // onRequestPermissionResult continues asynchronously.
            if (needRequestPermissionList != null && needRequestPermissionList.size() > 0) {
                cordova.requestPermissions(this, PERMISSION_REQUEST_CODE,
                        needRequestPermissionList.toArray(
                                new String[needRequestPermissionList.size()]));
            } else {
                cordova.getActivity().runOnUiThread(this::createMap);
            }
        } else {
            cordova.getActivity().runOnUiThread(this::createMap);
        }
    }

    /**
     * A permission is requested again if it is not granted, or if the system reports that a
     * rationale should be shown for it.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(cordova.getContext(),
                    perm) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(),
                            perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * True as soon as any one result is granted; an empty array gives false.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog appears only when no permission was granted and the system answered for as many
     * permissions as needPermissions holds. Every other outcome builds the map, even if only some
     * permissions were granted.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException
    {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!verifyPermissions(grantResults) && (needPermissions.length == permissions.length)) {
                showMissingPermissionDialog();
            } else {
                createMap();
            }
        }
    }

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
        // The dialog theme is looked up at run time by the resource name Theme_AppCompat in the
        // app's package.
        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getContext(), cordova.getActivity().getResources().getIdentifier("Theme_AppCompat", "style", cordova.getActivity().getPackageName()));
        builder.setTitle("温馨提示");
        builder.setMessage("需要始终允许,接电话或待机才能继续定位,现在去设置界面配置权限吗?");

        // Makes this plugin receive onActivityResult when the settings page returns.
        cordova.setActivityResultCallback(this);
        // Refusing only closes the dialog, so no map is built and mapCallbackContext gets no
        // reply.
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 启动到系统的"应用详情"界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + cordova.getActivity().getPackageName());
                intent.setData(uri);
                // Started on the activity with SETTING_REQUEST_CODE; on return, onActivityResult
                // reruns checkPermissions.
                cordova.getActivity().startActivityForResult(intent, SETTING_REQUEST_CODE);
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Degrees to radians: 180 gives π.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
