/*
 * Boots the example Cordova app and loads its launch page; getAppView hands tests the web view,
 * whose plugin manager holds the plugin.
 */
package com.fendatec.cordova.example;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/** The example Cordova app's activity: Cordova loads the plugin from res/xml/config.xml. */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    public CordovaWebView getAppView() {
        return appView;
    }
}
