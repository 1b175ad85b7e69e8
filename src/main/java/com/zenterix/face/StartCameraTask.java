/*
 * Opens a camera for FaceRecognitionActivity in stages on its capture handler. run checks that the
 * handler exists and posts OpenCameraRunnable to it; that runnable calls openCamera with a
 * CameraStateCallback bound to the same handler, and the callback stores the opened device and
 * opens the capture session, or closes the device and clears the activity's reference on
 * disconnect or error. Each failure path passes false to setCameraStarted.
 */
package com.zenterix.face;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import androidx.annotation.NonNull;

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
        // Without a capture handler there is no thread to open the camera on, so the start is
        // abandoned.
        if (FaceRecognitionActivity.getCaptureHandler(activity) == null) {
            FaceRecognitionActivity.setCameraStarted(activity, false);
            return;
        }
        // The handler is fetched again here, and openCamera fetches it once more for its
        // callbacks.
        FaceRecognitionActivity.getCaptureHandler(activity).post(new OpenCameraRunnable(this));
    }

    public static final class OpenCameraRunnable implements Runnable {

        public final StartCameraTask startCameraTask;

        public OpenCameraRunnable(final StartCameraTask startCameraTask) {
            this.startCameraTask = startCameraTask;
        }

        @Override
        public final void run() {
            try {
                // Device callbacks arrive on the capture handler's thread, the same thread running
                // this code.
                this.startCameraTask.cameraManager.openCamera(this.startCameraTask.cameraId, new CameraStateCallback(this), FaceRecognitionActivity.getCaptureHandler(this.startCameraTask.activity));
            } catch (CameraAccessException | SecurityException e) {
                FaceRecognitionActivity.setCameraStarted(this.startCameraTask.activity, false);
                Log.e(FaceRecognitionActivity.getLogTag(), "启动图片捕获异常 ", e);
            }
        }

        public static final class CameraStateCallback extends CameraDevice.StateCallback {
            public final OpenCameraRunnable openCameraRunnable;

            public CameraStateCallback(final OpenCameraRunnable openCameraRunnable) {
                this.openCameraRunnable = openCameraRunnable;
            }

            @Override // android.hardware.camera2.CameraDevice.StateCallback
            public void onDisconnected(@NonNull final CameraDevice camera) {
                // Closing before clearing the reference releases the device even though the
                // activity no longer points to it.
                camera.close();
                FaceRecognitionActivity.setCameraDevice(this.openCameraRunnable.startCameraTask.activity, null);
                FaceRecognitionActivity.setCameraStarted(this.openCameraRunnable.startCameraTask.activity, false);
            }

            @Override // android.hardware.camera2.CameraDevice.StateCallback
            public void onError(@NonNull final CameraDevice camera, final int error) {
                // error is a CameraDevice.StateCallback error code; the log text reads error
                // opening camera.
                Log.e(FaceRecognitionActivity.getLogTag(), "打开相机错误 =  " + error);
                camera.close();
                FaceRecognitionActivity.setCameraDevice(this.openCameraRunnable.startCameraTask.activity, null);
                FaceRecognitionActivity.setCameraStarted(this.openCameraRunnable.startCameraTask.activity, false);
            }

            @Override // android.hardware.camera2.CameraDevice.StateCallback
            public final void onOpened(@NonNull final CameraDevice camera) {
                // The device is stored before openCaptureSession runs, since that call receives
                // only the activity.
                FaceRecognitionActivity.setCameraDevice(this.openCameraRunnable.startCameraTask.activity, camera);
                FaceRecognitionActivity.openCaptureSession(this.openCameraRunnable.startCameraTask.activity);
            }

        }

    }

}
