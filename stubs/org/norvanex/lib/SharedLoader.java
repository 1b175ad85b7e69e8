package org.norvanex.lib;

import android.util.Log;

/**
 * Stand-in for the loader of the engine's native library, which is not part of this build.
 */
public class SharedLoader {

    public static void load() {
        Log.i("SharedLoader", "engine stand-in: no native library to load");
    }

}
