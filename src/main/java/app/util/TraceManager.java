/*
 * Process-wide settings holder created lazily as a singleton. Its initialization check reads a
 * stored string and treats a missing or empty value as not initialized.
 */
package app.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import storage.KeyValueStore;

public class TraceManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    public static volatile TraceManager instance;
    public Application application;
    public String traceKey;
    public boolean isInitialized;

    public static TraceManager getInstance() {
        if (instance == null) {
            synchronized (TraceManager.class) {
                if (instance == null) {
                    instance = new TraceManager();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Field initializers run in the constructor, so the first getInstance caller creates this
     * main-looper Handler.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public int timeoutMillis = 10000;
    public int delayMillis = 1500;


    public boolean isTraceNotInitialized() {
        String initValue = KeyValueStore.getString("share_trace_init");
        // TextUtils.isEmpty is true for both null and an empty string.
        return TextUtils.isEmpty(initValue);
    }

    public String logTag;

}
