/*
 * Shared threading helpers: a lazily created main-thread Handler guarded by lock, and a two-thread
 * pool for background Runnables.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    public static Handler uiHandler;
    public static final Object lock = new Object();
    public static final ExecutorService executor = Executors.newScheduledThreadPool(2);

    public static Handler getUiHandler() {
        synchronized (lock) {
            // Creating it under the lock gives every concurrent caller the same Handler.
            if (uiHandler == null) {
                uiHandler = new Handler(Looper.getMainLooper());
            }
            return uiHandler;
        }
    }

    public static void execute(Runnable r) {
        // A null Runnable is dropped silently rather than passed to the executor.
        if (r != null && executor != null) {
            executor.execute(r);
        }
    }
}
