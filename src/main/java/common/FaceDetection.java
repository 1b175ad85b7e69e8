/*
 * Holds one detected face: its bounding box and optional key points, as drawn by
 * createOverlayBitmap.
 */
package common;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceDetection {

    // 人脸框
    public Rect box;

    // 人脸关键点
    public Point[] keyPoints;

}
