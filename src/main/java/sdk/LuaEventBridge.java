package sdk;

import android.content.Intent;

import org.norvanex.lib.LuaBridge;
import org.norvanex.lib.NorvanexEngine;

/**
 * Hands events and the launch id that started the app to the Lua side.
 */
public class LuaEventBridge {

    // launch id carried by the intent that started the app, -1: none
    public static int pendingLaunchId = -1;

    public static void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("launchId")) {
            pendingLaunchId = intent.getIntExtra("launchId", -1);
        }
    }

    public static void sendEvent(final int eventId, final int param) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            public void run() {
                LuaBridge.callLuaFunctionWithString(eventId, String.valueOf(param));
            }
        });
    }

    public static void handleCallback(int handlerId) {
        sendEvent(handlerId, pendingLaunchId);
    }

}
