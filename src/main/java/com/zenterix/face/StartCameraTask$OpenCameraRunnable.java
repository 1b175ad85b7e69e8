package com.zenterix.face;

import android.hardware.camera2.CameraAccessException;
import android.util.Log;

public final class StartCameraTask$OpenCameraRunnable implements Runnable {

    public final StartCameraTask startCameraTask;

    public StartCameraTask$OpenCameraRunnable(final StartCameraTask startCameraTask) {
        this.startCameraTask = startCameraTask;
    }

    @Override
    public final void run() {
        try {
            this.startCameraTask.cameraManager.openCamera(this.startCameraTask.cameraId, new StartCameraTask$OpenCameraRunnable$CameraStateCallback(this), FaceRecognitionActivity.getCaptureHandler(this.startCameraTask.activity));
        } catch (CameraAccessException | SecurityException e) {
            FaceRecognitionActivity.setCameraStarted(this.startCameraTask.activity, false);
            Log.e(FaceRecognitionActivity.getLogTag(), "启动图片捕获异常 ", e);
        }
    }

}
