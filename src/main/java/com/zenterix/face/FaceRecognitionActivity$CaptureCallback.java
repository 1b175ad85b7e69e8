package com.zenterix.face;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;

import androidx.annotation.NonNull;

public final class FaceRecognitionActivity$CaptureCallback extends CameraCaptureSession.CaptureCallback {

    @Override
    public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        super.onCaptureFailed(session, request, failure);
        Log.d(FaceRecognitionActivity.getLogTag(), "onCaptureFailed = " + failure.getReason());
    }

    @Override
    public final void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        super.onCaptureProgressed(session, request, partialResult);
    }

    @Override
    public final void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
        super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
        Log.d(FaceRecognitionActivity.getLogTag(), "onCaptureSequenceCompleted");
    }

}
