package cn.net.shoot.sharetracesdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the ShareTrace SDK, which can't be had here: init only logs.
 */
public class ShareTrace {

    public static void init(Application application) {
        Log.i("ShareTrace", "init " + application.getPackageName());
    }

}
