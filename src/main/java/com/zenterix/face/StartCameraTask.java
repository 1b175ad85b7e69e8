package com.zenterix.face;

import android.hardware.camera2.CameraManager;

public final class StartCameraTask implements Runnable {

    public final FaceRecognitionActivity activity;
    public final CameraManager cameraManager;
    public final String cameraId;

    public StartCameraTask(FaceRecognitionActivity activity, CameraManager cameraManager, String cameraId) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
    }

    @Override
    public final void run() {
        if (FaceRecognitionActivity.getCaptureHandler(activity) == null) {
            FaceRecognitionActivity.setCameraStarted(activity, false);
            return;
        }
        FaceRecognitionActivity.getCaptureHandler(activity).post(new StartCameraTask$OpenCameraRunnable(this));
    }

}
