package com.zenterix.face;

/**
 * 原生人脸检测器（libdlib-android）返回的一个人脸
 */
public class FaceRaw {

    // 人脸框: left, top, right, bottom
    public int[] box;

    // 关键点: x, y 交替排列
    public int[] keypoints;

}
