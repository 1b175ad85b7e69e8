package org.norvanex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Norvanex engine's activity: the engine itself (renderer, Lua VM) is not part of
 * this build. It keeps the running activity for getContext() and logs that the engine started.
 */
public class NorvanexActivity extends Activity {

    private static NorvanexActivity context;

    private boolean enableVirtualButton = true;

    public static Context getContext() {
        return context;
    }

    public void setEnableVirtualButton(boolean enable) {
        enableVirtualButton = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.i("NorvanexActivity", "engine stand-in started, virtual buttons " + (enableVirtualButton ? "on" : "off"));
    }

}
