/*
 * Static bridge to a native face detector. The library loads when the class initializes; init
 * copies the bundled model asset into the cache directory once and hands its path to the native
 * detector, release tears the detector down, and detectFaces turns the native raw results into
 * FaceDetection objects. Every native call runs under the class lock, so detection never overlaps
 * setup or teardown.
 */
package com.zenterix.face;

import common.AssetUtils;
import common.FaceDetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;

public class DlibNative {

    private static boolean initialized = false;
    private static boolean initResult = false;

    static {
        try {
            System.loadLibrary("dlib-android");
            Log.d("DlibNative", "jniNativeClassInit success");
        } catch (UnsatisfiedLinkError e) {
            // Failure is only logged, so the class still initializes and later native calls throw
            // UnsatisfiedLinkError.
            Log.e("DlibNative", "library not found");
        }
    }

    private static native boolean initFaceDetector(String model);

    private static native void destroyFaceDetector();

    private static native FaceRaw[] faceDetectorRaw(Bitmap bmp);

    public static void release() {
        synchronized (DlibNative.class) {
            if (initialized) {
                // Clearing the flag lets a later init build the detector again.
                initialized = false;
                destroyFaceDetector();
            }
        }
    }

    public static FaceDetection[] detectFaces(Bitmap bmp) {
        FaceRaw[] results;
        synchronized (DlibNative.class) {
            results = DlibNative.faceDetectorRaw(bmp);
        }
        // Both null and zero results map to null, so callers check for null rather than an empty
        // array.
        if (results == null || results.length <= 0) {
            return null;
        }
        FaceDetection[] faces = new FaceDetection[results.length];
        for (int i = 0; i < results.length; i++) {
            FaceRaw raw = results[i];
            FaceDetection face = new FaceDetection();
            // box holds left, top, right, bottom in that order, as the Rect constructor takes
            // them.
            face.box = new Rect(raw.box[0], raw.box[1], raw.box[2], raw.box[3]);
            // keypoints is a flat x, y sequence; 58 values give 29 points and an odd trailing
            // value is dropped.
            int keyPointCount = raw.keypoints.length / 2;
            face.keyPoints = new Point[keyPointCount];
            for (int j = 0; j < keyPointCount; j++) {
                face.keyPoints[j] = new Point(raw.keypoints[j * 2], raw.keypoints[j * 2 + 1]);
            }
            faces[i] = face;
        }
        return faces;
    }

    public static boolean init(Context context) {
        synchronized (DlibNative.class) {
            if (initialized) {
                return initResult;
            }
            // Set before the copy, so a failed copy or load is remembered and returned on later
            // calls without retrying until release resets it.
            initialized = true;
            long ss = System.currentTimeMillis();

            String fileName = context.getCacheDir().getAbsolutePath() + File.separator + "nose_mouth_30.dat";
            boolean ok = AssetUtils.copyAsset(context, "nose_mouth_30.dat", fileName);
            if (!ok) {
                Log.e("DlibNative", "DlibNative init failed");
                initResult = false;
                return initResult;
            }
            initResult = DlibNative.initFaceDetector(fileName);
            // Logs the model load time in milliseconds.
            Log.d("DlibNative", "模型加载时间：" + (System.currentTimeMillis() - ss) + "ms");
            return initResult;
        }
    }

}
