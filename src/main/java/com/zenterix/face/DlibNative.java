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
            Log.e("DlibNative", "library not found");
        }
    }

    private static native boolean initFaceDetector(String model);

    private static native void destroyFaceDetector();

    private static native FaceRaw[] faceDetectorRaw(Bitmap bmp);

    public static void release() {
        synchronized (DlibNative.class) {
            if (initialized) {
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
        if (results == null || results.length <= 0) {
            return null;
        }
        FaceDetection[] faces = new FaceDetection[results.length];
        for (int i = 0; i < results.length; i++) {
            FaceRaw _r = results[i];
            FaceDetection _f = new FaceDetection();
            _f.box = new Rect(_r.box[0], _r.box[1], _r.box[2], _r.box[3]);
            int keypoints = _r.keypoints.length / 2;
            _f.keyPoints = new Point[keypoints];
            for (int j = 0; j < keypoints; j++) {
                _f.keyPoints[j] = new Point(_r.keypoints[j * 2], _r.keypoints[j * 2 + 1]);
            }
            faces[i] = _f;
        }
        return faces;
    }

    public static boolean init(Context context) {
        synchronized (DlibNative.class) {
            if (initialized) {
                return initResult;
            }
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
            Log.d("DlibNative", "模型加载时间：" + (System.currentTimeMillis() - ss) + "ms");
            return initResult;
        }
    }

}
