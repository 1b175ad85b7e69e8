/*
 * Helpers over a list of frames: they count OK frames, find a frame by faceId, test whether nose
 * length moves steadily between two frames, read the last frame's status, and cap a long list
 * while dropping bitmaps.
 */
package com.zenterix.face;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceListUtils {

    public static boolean hasEnoughOkFaces(List<FaceData> faces) {
        int index = faces.size();
        int count = 0;
        for (index--; index >= 0; index--) {
            FaceData faceData = faces.get(index);
            if (faceData.isStatusOk()) {
                count++;
            }
        }
        // Four or more OK frames anywhere in the list pass; their order and spacing do not matter.
        return count >= 4;
    }

    public static int indexOfFace(List<FaceData> faces, FaceData face) {
        int index = -1;
        for (FaceData current : faces) {
            index++;
            // Matches by faceId, so a clone is found at its original's position.
            if (current.faceId == face.faceId) {
                return index;
            }
        }
        return -1;
    }

    public static boolean hasConsistentNoseTrend(List<FaceData> faces, FaceData face1, FaceData face2) {
        int face1Index = indexOfFace(faces, face1);
        int face2Index = indexOfFace(faces, face2);

        if (face1Index != -1 && face2Index != -1) {
            // 从 face1 到 face2 鼻子长度是否连续递增或者递减
            // 两帧相差不足 10 帧时返回 false
            if (Math.abs(face1Index - face2Index) < 10) {
                return false;
            }

            int min = Math.min(face1Index, face2Index);
            int max = Math.max(face1Index, face2Index);
            int consistentCount = 0;
            // Counts new records starting from the earlier frame: with face1 earlier, frames whose
            // nose length beats the highest so far; with face2 earlier, new lows. The
            // reassignments stay local to this method.
            for (int i = min; i <= max; i++) {
                if (face1Index < face2Index) {
                    if (face1.noseLength < faces.get(i).noseLength) {
                        face1 = faces.get(i);
                        consistentCount++;
                    }
                } else {
                    if (face2.noseLength > faces.get(i).noseLength) {
                        face2 = faces.get(i);
                        consistentCount++;
                    }
                }
            }

            // Needs at least six new records; frames 0 to 12 whose nose length rises by one each
            // time give twelve and pass.
            return consistentCount > 5;
        }

        return false;
    }

    public static FaceData.FaceStatus getLastStatus(List<FaceData> faces) {
        return faces.isEmpty() ? FaceData.FaceStatus.NONE : faces.get(faces.size() - 1).status;
    }

    public static List<FaceData> trimFaces(List<FaceData> faces) {
        boolean foundOkFace = false;
        for (FaceData face : faces) {
            // Bitmaps are cleared on every frame, even when the list is returned unchanged.
            face.bitmap = null;
        }
        if (faces.size() < 600) { // do nothing
            return faces;
        } else { // trims faces
            List<FaceData> newFaceList = new ArrayList<>();
            for (int i = faces.size() - 1; i >= 0; i--) {
                // Scanning from the end, frames after the last OK frame are kept whatever their
                // status; from that OK frame backward only OK frames are kept.
                if (!foundOkFace && faces.get(i).isStatusOk()) { // find the first ok face, uses it as the last picture
                    foundOkFace = true;
                }
                // The check comes before the add, so the result stops at 501 frames.
                if (newFaceList.size() > 500) { // 添加够数，跳出
                    break;
                }
                // only adds [ok, ,ok , ok]
                if (!foundOkFace || faces.get(i).isStatusOk()) {
                    newFaceList.add(faces.get(i));
                }
            }

            // reverse list
            Collections.reverse(newFaceList);

            return newFaceList;
        }
    }
}
