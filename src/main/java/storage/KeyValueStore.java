/*
 * Keeps strings in memory for the life of the process, in a synchronized map. getString returns
 * null for a key that was never set, and set overwrites any earlier value.
 */
package storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's string store.
 */
public class KeyValueStore {

    private static final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

    public static String getString(String key) {
        return values.get(key);
    }

    public static void set(String key, String value) {
        values.put(key, value);
    }

}
