/*
 * The real SDK fetches conversion data from its servers and may report non-organic installs with
 * campaign fields. Here the map is built locally, with only a status and the install time.
 */
package com.appsflyer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK, an attribution service that can't be reached here.
 * init keeps the key and listener; start hands the listener this install's data (no campaign can
 * be recorded here, so it is organic), or a failure when no key was given; events are logged.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean collectAndroidId = true;
    private boolean collectOaid = true;
    private boolean debugLog;
    private String imeiData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        Log.i(TAG, "init " + context.getPackageName() + (TextUtils.isEmpty(devKey) ? " without a dev key" : " with a dev key"));
        return this;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public void setDebugLog(boolean enable) {
        debugLog = enable;
    }

    public void setImeiData(String imei) {
        imeiData = imei;
    }

    public void start(Context context) {
        Log.i(TAG, "start (debugLog " + debugLog + ", collectAndroidId " + collectAndroidId
                + ", collectOaid " + collectOaid + ", imei " + imeiData + ")");
        if (conversionListener == null) {
            return;
        }
        if (TextUtils.isEmpty(devKey)) {
            conversionListener.onConversionDataFail("no dev key");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        try {
            data.put("install_time", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            conversionListener.onConversionDataFail(e.toString());
            return;
        }
        conversionListener.onConversionDataSuccess(data);
    }

    /**
     * Only logged here, whereas the real SDK sends the in-app event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

}
