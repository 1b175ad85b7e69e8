/*
 * Each call only writes to the Android log, whereas the real app-events logger queues events and
 * uploads them.
 */
package analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Facebook app-events logger, which can't be had here: each event is logged.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    private final String packageName;

    private AnalyticsTracker(String packageName) {
        this.packageName = packageName;
    }

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static AnalyticsTracker getInstance(Context context) {
        return new AnalyticsTracker(context.getPackageName());
    }

    public void logEvent(String eventName, Bundle params) {
        Log.i(TAG, packageName + " logEvent " + eventName + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.i(TAG, packageName + " logPurchase " + amount + " " + currency.getCurrencyCode() + " " + params);
    }

}
