package com.zenterix.face;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

import androidx.annotation.NonNull;

public final class StartCameraTask$OpenCameraRunnable$CameraStateCallback extends CameraDevice.StateCallback {
    public final StartCameraTask$OpenCameraRunnable openCameraRunnable;

    public StartCameraTask$OpenCameraRunnable$CameraStateCallback(final StartCameraTask$OpenCameraRunnable openCameraRunnable) {
        this.openCameraRunnable = openCameraRunnable;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public void onDisconnected(@NonNull final CameraDevice camera) {
        camera.close();
        FaceRecognitionActivity.setCameraDevice(this.openCameraRunnable.startCameraTask.activity, null);
        FaceRecognitionActivity.setCameraStarted(this.openCameraRunnable.startCameraTask.activity, false);
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public void onError(@NonNull final CameraDevice camera, final int error) {
        Log.e(FaceRecognitionActivity.getLogTag(), "打开相机错误 =  " + error);
        camera.close();
        FaceRecognitionActivity.setCameraDevice(this.openCameraRunnable.startCameraTask.activity, null);
        FaceRecognitionActivity.setCameraStarted(this.openCameraRunnable.startCameraTask.activity, false);
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onOpened(@NonNull final CameraDevice camera) {
        FaceRecognitionActivity.setCameraDevice(this.openCameraRunnable.startCameraTask.activity, camera);
        FaceRecognitionActivity.openCaptureSession(this.openCameraRunnable.startCameraTask.activity);
    }

}
