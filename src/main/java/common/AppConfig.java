/*
 * Static settings that the face-verification page reads: the preview size, whether debug drawing
 * is shown, the background colour, and the verification server's address and path.
 */
package common;

import android.graphics.Color;

/**
 * 人脸识别页面的配置，宿主应用可修改
 */
public class AppConfig {

    // 预览画面的大小，页面初始化时按屏幕宽度设置
    public static int previewWidth;
    public static int previewHeight;

    // 调试模式下显示分数和关键点
    public static boolean debugMode = false;

    public static int backgroundColor = Color.WHITE;

    // 人脸比对服务器
    public static String serverUrl = "http://localhost:8080";
    public static String serverPath = "face/verify";

}
