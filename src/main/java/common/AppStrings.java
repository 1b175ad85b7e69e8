/*
 * Gives the page's texts in Chinese or English. translate returns the Chinese text unchanged when
 * the default locale's language is zh, and otherwise looks up the English text in a fixed table.
 */
package common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 页面文字：中文系统显示原文，其他语言显示英文
 */
public class AppStrings {

    private static final Map<String, String> english = new HashMap<>();

    static {
        english.put("请正对摄像头", "Please face the camera");
        english.put("请张张嘴", "Please open your mouth");
        english.put("请离远一点", "Please move farther away");
        english.put("请靠近一点", "Please move closer");
        english.put("人脸不清晰", "Face is not clear");
        english.put("提示", "Notice");
        english.put("识别失败,是否重试", "Verification failed, try again?");
        english.put("请求失败,是否重试", "Request failed, try again?");
        english.put("重试", "Retry");
        english.put("取消", "Cancel");
        english.put("无法启动相机", "Unable to start the camera");
        english.put("请查看当前应用是否有访问相机的权限,或返回重试", "Please check that this app may use the camera, or go back and try again");
        english.put("我知道了", "OK");
        english.put("请开启相机权限", "Please allow camera access");
        english.put("去开启", "Allow");
    }

    public static String translate(String text) {
        // Only the language is checked, so zh_CN, zh_TW and any other zh region all keep the
        // Chinese text.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            return text;
        }
        String translated = english.get(text);
        // A text with no entry in the table comes back exactly as given, never as null.
        return translated != null ? translated : text;
    }

}
