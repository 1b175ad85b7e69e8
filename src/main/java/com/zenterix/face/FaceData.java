/*
 * One camera frame with its detected face, sorted into a FaceStatus by the constructor. Checks run
 * in order: centering, size relative to the view, key point count, then whether the face points
 * straight at the camera; the first failing check sets the status. Only faces passing every check
 * get a nose length, and each frame built this way takes a new increasing id.
 */
package com.zenterix.face;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.concurrent.atomic.AtomicLong;

import common.FaceDetection;

public class FaceData {

    public enum FaceStatus {
        // 初始状态
        NONE,
        // 人脸检测状态正常
        OK,
        // 面部大部分出框
        OFF_CENTER_POINT,
        // 人脸在中间，但是太大，要拉远
        TOO_LARGE,
        // 人脸在中间，但是太小，要拉近
        TOO_SMALL,
        // 人脸关键点不够
        NO_KEY_POINTS,
        // 没有正对屏幕
        NO_DIRECT_CAMERA
    }

    /**
     * Shared across threads; incrementAndGet gives 1 to the first frame, while the no-argument
     * constructor leaves faceId at 0.
     */
    private static final AtomicLong idGenerator = new AtomicLong(0L);

    public Bitmap bitmap;

    public float noseLength;

    public FaceDetection detection;

    public FaceStatus status;

    public long faceId;

    public FaceData() {

    }

    public FaceData(Bitmap bitmap, FaceDetection detection, int viewWidth, int viewHeight) {
        this.bitmap = bitmap;
        this.noseLength = 0.0f;
        this.detection = detection;

        this.faceId = idGenerator.incrementAndGet();

        this.status = FaceStatus.OK;

        // viewWidth / 2 is integer division; in a 640x480 view a box centred at (330, 250) is 10
        // px off on each axis and passes the 50 px limit.
        if (Math.abs(detection.box.centerX() - viewWidth / 2) > 50 ||
                Math.abs(detection.box.centerY() - viewHeight / 2) > 50) {
            this.status = FaceStatus.OFF_CENTER_POINT;
        } else {
            float width = detection.box.width() / (float) viewWidth;
            float height = detection.box.height() / (float) viewHeight;
            // Only width is tested for too large, while either ratio below 0.4 counts as too
            // small; a 320 px wide box in a 640 px view gives 0.5 and passes.
            if (width > 0.8d) {
                this.status = FaceStatus.TOO_LARGE;
            } else if (width < 0.4d || height < 0.4d) {
                this.status = FaceStatus.TOO_SMALL;
            } else if (detection.keyPoints == null || detection.keyPoints.length != 29) {
                this.status = FaceStatus.NO_KEY_POINTS;
            }
        }

        if (this.status == FaceStatus.OK) {
            // 检测是否正对摄像头
            Point leftEye = detection.keyPoints[9];
            Point rightEye = detection.keyPoints[15];
            Point noseUpper = detection.keyPoints[12];
            Point noseLower = detection.keyPoints[18];
            float midX = Math.abs(noseUpper.x + noseLower.x) / 2f;
            float eyeLength = Math.abs(rightEye.x - leftEye.x);
            float leftLength = Math.abs(midX - leftEye.x);
            float rightLength = Math.abs(rightEye.x - midX);
            // Compares how the nose midline splits the eye span: eyes at x 100 and 200 with the
            // nose at 135 give 0.35 against 0.65, a gap of 0.3 over 0.2, so the face is rejected;
            // at 145 the gap is 0.1 and it passes.
            if (eyeLength > 0f && Math.abs(leftLength / eyeLength - rightLength / eyeLength) > 0.2d) {
                // Returning here leaves noseLength at 0.
                status = FaceStatus.NO_DIRECT_CAMERA;
                return;
            }
            // Vertical distance between key points 23 and 27, which FaceListUtils compares across
            // frames.
            this.noseLength = Math.abs(this.detection.keyPoints[23].y - this.detection.keyPoints[27].y);
        }
    }

    @Override
    public FaceData clone() {
        FaceData faceData = new FaceData();
        faceData.bitmap = bitmap;
        faceData.noseLength = noseLength;
        faceData.detection = detection;
        faceData.status = status;
        faceData.faceId = faceId;
        return faceData;
    }

    public boolean isStatusOk() {
        return status == FaceStatus.OK;
    }

}
