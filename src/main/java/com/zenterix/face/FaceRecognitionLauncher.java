/*
 * Stores the caller's listener in a static field, then starts the face recognition activity with
 * an intent.
 */
package com.zenterix.face;

import android.content.Context;
import android.content.Intent;

public class FaceRecognitionLauncher {

    /**
     * Result codes for Listener.onResult; the fields are not final, so any code can reassign them.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_CANCELED = -1;
    public static int RESULT_ERROR = -3;
    public static int RESULT_TIMEOUT = -2;
    public static int RESULT_NO_PERMISSION = -4;
    public static int RESULT_PERMISSION_DENIED = -5;


    public interface Listener {
        void onResult(int result, String message);
    }

    /**
     * Single shared slot: each start call overwrites it, so only the latest caller's listener is
     * kept.
     */
    public static Listener listener;

    public static void start(Context context, Listener listener) {
        FaceRecognitionLauncher.listener = listener;

        Intent intent = new Intent(context, FaceRecognitionActivity.class);
        // SINGLE_TOP reuses the activity if it is already on top of the task, rather than creating
        // a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

}
