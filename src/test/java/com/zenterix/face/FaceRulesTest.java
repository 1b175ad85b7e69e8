/*
 * Pins the rules behind the face screen using hand-built detections in a 300x300 frame: the status
 * and noseLength that FaceData gives each frame, and FaceListUtils' count of OK frames, last
 * status, nose-length trend and trimming of the kept frames. It also checks
 * AssetUtils.chooseOptimalSize and AppStrings.translate.
 */
package com.zenterix.face;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.AppStrings;
import common.AssetUtils;
import common.FaceDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules that the face screen's job rests on: a frame's status, the mouth trend, the kept frames. */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {

    /** A face in a 300x300 frame: its box, 29 key points with the eyes at leftEyeX and 230, the nose at 150. */
    private static FaceData frame(Rect box, int points, int leftEyeX, int mouth) {
        // Every point starts at the frame centre, so only the left eye (9), the right eye (15) and
        // point 27, moved down by mouth, differ; the bitmap is null.
        FaceDetection detection = new FaceDetection();
        detection.box = box;
        detection.keyPoints = new Point[points];
        for (int i = 0; i < points; i++) {
            detection.keyPoints[i] = new Point(150, 150);
        }
        if (points == 29) {
            detection.keyPoints[9] = new Point(leftEyeX, 120);
            detection.keyPoints[15] = new Point(230, 120);
            detection.keyPoints[27] = new Point(150, 150 + mouth);
        }
        return new FaceData(null, detection, 300, 300);
    }

    @Test
    public void aFramesStatusFollowsWhereAndHowLargeTheFaceIs() {
        // A 150-pixel box centred in the frame, with the eyes at 70 and 230, each 80 from the nose
        // at 150, is OK, and mouth 12 gives noseLength 12.
        FaceData ok = frame(new Rect(75, 75, 225, 225), 29, 70, 12);
        assertEquals(FaceData.FaceStatus.OK, ok.status);
        assertEquals(12f, ok.noseLength, 0f);
        // Shifting the box 51 pixels right puts its centre at 201, off centre; 260 square is too
        // large; 90 square is too small, and so is a box 150 wide but only 80 tall.
        assertEquals(FaceData.FaceStatus.OFF_CENTER_POINT, frame(new Rect(126, 75, 276, 225), 29, 70, 0).status);
        assertEquals(FaceData.FaceStatus.TOO_LARGE, frame(new Rect(20, 20, 280, 280), 29, 70, 0).status);
        assertEquals(FaceData.FaceStatus.TOO_SMALL, frame(new Rect(105, 105, 195, 195), 29, 70, 0).status);
        assertEquals(FaceData.FaceStatus.TOO_SMALL, frame(new Rect(75, 110, 225, 190), 29, 70, 0).status);
        // With 28 points the status is NO_KEY_POINTS even though the box is good.
        assertEquals(FaceData.FaceStatus.NO_KEY_POINTS, frame(new Rect(75, 75, 225, 225), 28, 70, 0).status);
        // Moving the left eye to 120, 30 from the nose against 80 on the right, reads as not
        // facing the camera, and noseLength is 0 despite mouth 12.
        FaceData turned = frame(new Rect(75, 75, 225, 225), 29, 120, 12);
        assertEquals(FaceData.FaceStatus.NO_DIRECT_CAMERA, turned.status);
        assertEquals(0f, turned.noseLength, 0f);
    }

    private static List<FaceData> faces(FaceData.FaceStatus status, float... noseLengths) {
        List<FaceData> faces = new ArrayList<>();
        for (float noseLength : noseLengths) {
            FaceData face = frame(new Rect(75, 75, 225, 225), 29, 70, 0);
            face.status = status;
            face.noseLength = noseLength;
            faces.add(face);
        }
        return faces;
    }

    @Test
    public void fourOkFramesMakeAStableFace() {
        // Three OK frames are not enough; a fourth OK frame passes even with two TOO_SMALL frames
        // before it. An empty list's last status is NONE.
        List<FaceData> faces = faces(FaceData.FaceStatus.OK, 0, 0, 0);
        faces.addAll(faces(FaceData.FaceStatus.TOO_SMALL, 0, 0));
        assertFalse(FaceListUtils.hasEnoughOkFaces(faces));
        faces.addAll(faces(FaceData.FaceStatus.OK, 0));
        assertTrue(FaceListUtils.hasEnoughOkFaces(faces));
        assertEquals(FaceData.FaceStatus.OK, FaceListUtils.getLastStatus(faces));
        assertEquals(FaceData.FaceStatus.NONE, FaceListUtils.getLastStatus(new ArrayList<>()));
    }

    @Test
    public void theMouthOpensWhenTheNoseLengthKeepsGrowingOverTenFrames() {
        List<FaceData> rising = faces(FaceData.FaceStatus.OK, 2, 2, 2, 2, 5, 8, 11, 14, 17, 20, 23);
        // From the first to the eleventh frame the nose length holds at 2 and then climbs by 3
        // each frame to 23, which passes; clones of those two frames pass as well.
        assertTrue(FaceListUtils.hasConsistentNoseTrend(rising, rising.get(0).clone(), rising.get(10).clone()));
        // The same climb counted from the second frame fails, as do a flat run with a single jump
        // and an end frame that is not from the list even though its length is 2. A closing run
        // passes when the frame with length 2 comes first and the one with 23 second.
        assertFalse(FaceListUtils.hasConsistentNoseTrend(rising, rising.get(1), rising.get(10)));
        List<FaceData> jump = faces(FaceData.FaceStatus.OK, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 23);
        assertFalse(FaceListUtils.hasConsistentNoseTrend(jump, jump.get(0), jump.get(10)));
        List<FaceData> closing = faces(FaceData.FaceStatus.OK, 23, 20, 17, 14, 11, 8, 5, 2, 2, 2, 2);
        assertTrue(FaceListUtils.hasConsistentNoseTrend(closing, closing.get(10), closing.get(0)));
        assertFalse(FaceListUtils.hasConsistentNoseTrend(rising, faces(FaceData.FaceStatus.OK, 2).get(0), rising.get(10)));
    }

    @Test
    public void trimmingKeepsTheLatestFramesFromTheLastOkOneOn() {
        // 599 frames come back as the very same list.
        List<FaceData> few = faces(FaceData.FaceStatus.OK, new float[599]);
        assertSame(few, FaceListUtils.trimFaces(few));
        assertNull(few.get(0).bitmap);

        // 600 frames go in and 501 come back: the run from index 98 to the last, index 599, with
        // the TOO_SMALL frame at 300 removed. The two trailing TOO_LARGE frames are kept.
        List<FaceData> many = faces(FaceData.FaceStatus.OK, new float[598]);
        many.get(300).status = FaceData.FaceStatus.TOO_SMALL;
        many.addAll(faces(FaceData.FaceStatus.TOO_LARGE, 0, 0));
        List<FaceData> kept = FaceListUtils.trimFaces(many);
        assertEquals(501, kept.size());
        assertSame(many.get(599), kept.get(500));
        assertSame(many.get(599 - 501), kept.get(0));
        assertFalse(kept.contains(many.get(300)));
    }

    @Test
    public void previewSizeIsTheSmallestThatCoversTheViewElseTheLargest() {
        Size[] sizes = {new Size(1280, 720), new Size(320, 240), new Size(640, 480)};
        // Against a 300x300 view, 320x240 falls short in height, so 640x480 is the smallest that
        // covers it. Nothing covers 2000x2000, so the largest, 1280x720, is chosen. The unsorted
        // input shows that order does not matter.
        assertEquals(new Size(640, 480), AssetUtils.chooseOptimalSize(sizes, 300, 300));
        assertEquals(new Size(1280, 720), AssetUtils.chooseOptimalSize(sizes, 2000, 2000));
    }

    @Test
    public void hintsAreInChineseOnAChineseDeviceElseInEnglish() {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally. On a Chinese locale the
        // text comes back as given; elsewhere it is translated, and text with no translation comes
        // back unchanged.
        try {
            Locale.setDefault(Locale.CHINA);
            assertEquals("请靠近一点", AppStrings.translate("请靠近一点"));
            Locale.setDefault(Locale.US);
            assertEquals("Please move closer", AppStrings.translate("请靠近一点"));
            assertEquals("未知", AppStrings.translate("未知"));
        } finally {
            Locale.setDefault(locale);
        }
    }

}
