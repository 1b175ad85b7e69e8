package sdk;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for an outside SDK that AppActivity.foo references and that can't be had here:
 * each call is logged with its arguments.
 */
public class SdkHelper {

    private static void log(String call, Object... args) {
        Log.i("SdkHelper", call + Arrays.toString(args));
    }

    public static void initSdk() {
        log("initSdk");
    }

    public static void startSession() {
        log("startSession");
    }

    public static void clearCache() {
        log("clearCache");
    }

    public static void trackScreen(String screen) {
        log("trackScreen", screen);
    }

    public static void flush() {
        log("flush");
    }

    public static void reset() {
        log("reset");
    }

    public static void setVolume(int left, int right) {
        log("setVolume", left, right);
    }

    public static void sendEvent(String category, String action, String label) {
        log("sendEvent", category, action, label);
    }

    public static void setLevel(int level) {
        log("setLevel", level);
    }

    public static void logValue(String name, int value) {
        log("logValue", name, value);
    }

    public static void setKey(String key, int value) {
        log("setKey", key, value);
    }

    public static void setTag(String tag, int value) {
        log("setTag", tag, value);
    }

    public static void setUserId(String userId) {
        log("setUserId", userId);
    }

    public static void enable() {
        log("enable");
    }

    public static void setChannel(String channel) {
        log("setChannel", channel);
    }

    public static void track(String event, int value) {
        log("track", event, value);
    }

    public static void setMode(int mode) {
        log("setMode", mode);
    }

    public static void setName(String name) {
        log("setName", name);
    }

    public static void putPair(String key, String value) {
        log("putPair", key, value);
    }

    public static void setTitle(String title) {
        log("setTitle", title);
    }

    public static void setLabel(String label) {
        log("setLabel", label);
    }

    public static void refresh() {
        log("refresh");
    }

    public static void setSize(int width, int height) {
        log("setSize", width, height);
    }

    public static void setAlpha(int alpha) {
        log("setAlpha", alpha);
    }

    public static void close() {
        log("close");
    }

    public static void saveFile(String path, String content) {
        log("saveFile", path, content);
    }

    public static void copyText(String text, int flags) {
        log("copyText", text, flags);
    }

    public static void setHost(String host) {
        log("setHost", host);
    }

}
