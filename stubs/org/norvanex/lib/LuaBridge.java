package org.norvanex.lib;

import android.util.Log;

/**
 * Stand-in for the engine's Lua side: there is no Lua VM here, so each call is logged under the
 * tag LuaBridge with its function id and value, which is how a run sees what Lua got.
 */
public class LuaBridge {

    public static void callLuaFunctionWithString(int functionId, String value) {
        Log.i("LuaBridge", "call " + functionId + ": " + value);
    }

    public static void releaseLuaFunction(int functionId) {
        Log.i("LuaBridge", "release " + functionId);
    }

}
