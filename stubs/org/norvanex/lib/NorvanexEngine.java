package org.norvanex.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Norvanex engine's GL thread: one plain thread without a Looper, as the engine's
 * render thread is, running the queued tasks in order.
 */
public class NorvanexEngine {

    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGLThread(Runnable task) {
        glThread.execute(task);
    }

}
