/*
 * Calls AppActivity's static entry points as the game's scripts do, with an AppActivity set up
 * before each test. What reaches the script side is read from LuaBridge log lines of the form
 * "call <id>: <value>" and "release <id>". Other effects come from Robolectric shadows
 * (permissions, started intents, dialogs, clipboard, alarms, broadcasts, process kills) and from
 * the logs written by the billing, analytics and helper SDK classes under their own tags. Many
 * answers arrive on the engine's GL thread, so each check polls for its line.
 */
package org.norvanex.lua;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.installreferrer.api.InstallReferrerClient;
import com.zenterix.face.FaceRecognitionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.norvanex.lib.NorvanexEngine;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.util.TraceManager;
import config.SdkConfig;
import sdk.LuaEventBridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** AppActivity's static methods, called as the game's Lua scripts call them; what Lua gets is read from LuaBridge's log. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume, so the static calls find a
        // live screen.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Messages logged under the tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits for a LuaBridge log line that starts with prefix, and returns the rest of it. */
    private static String awaitLua(String prefix) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper each round so that posted callbacks
        // run. The first matching line wins, which is why tests clear the log before reading an id
        // for a second time.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            for (String message : logs("LuaBridge")) {
                if (message.startsWith(prefix)) {
                    return message.substring(prefix.length());
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return only satisfies the compiler.
        fail("Lua did not get " + prefix);
        return null;
    }

    /** What Lua function id gets, as the engine's GL thread hands it over. */
    private static String lua(int id) throws InterruptedException {
        return awaitLua("call " + id + ": ");
    }

    private Intent picker() {
        // Checks that the activity launched an ACTION_PICK for a result, and returns that request
        // so the test can answer it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        return request.intent;
    }

    private void grantedFor(int requestCode, String permission, int grant) {
        // The last permission request must carry this request code and exactly this one
        // permission; it is then answered as the system would answer it.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{grant});
    }

    @Test
    public void imagePickAsksForThePermissionAndHandsTheFileToLua() throws Exception {
        File image = tmp.newFile("picked.png");
        Files.write(image.toPath(), "image bytes".getBytes(StandardCharsets.UTF_8));
        AppActivity.setImageCallbacks(1, 2);
        // Without the permission, the pick first requests READ_MEDIA_IMAGES under request code
        // 101, and granting it opens the picker.
        grantedFor(101, Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(picker(), AppActivity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Callback 1 gets the file's bytes in Base64 with DEFAULT flags, and callback 2 gets "11",
        // the length of "image bytes".
        assertEquals(Base64.encodeToString("image bytes".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), lua(1));
        assertEquals("11", lua(2));
    }

    @Test
    public void imagePickGivesNullOnCancelNoDataOrDeniedPermission() throws Exception {
        // With the permission already granted, no request is made and the picker opens at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppActivity.setImageCallbacks(3, 4);
        shadowOf(activity).receiveResult(picker(), AppActivity.RESULT_CANCELED, null);
        assertEquals("null", lua(3));
        // On cancel, the first callback gets "null" and the second is released rather than called.
        awaitLua("release 4");
        AppActivity.setImageCallbacks(5, 6);
        shadowOf(activity).receiveResult(picker(), AppActivity.RESULT_OK, new Intent());
        assertEquals("null", lua(5));
        // A content URI with no matching row also yields "null".
        Uri noRow = Uri.parse("content://media/external/images/media/404");
        AppActivity.setImageCallbacks(25, 26);
        shadowOf(activity).receiveResult(picker(), AppActivity.RESULT_OK, new Intent().setData(noRow));
        assertEquals("null", lua(25));

        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppActivity.setImageCallbacks(7, 8);
        // Denying the permission shows a dialog, and its negative button hands "null" to the first
        // callback.
        grantedFor(101, Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("null", lua(7));
    }

    @Test
    public void requestPermissionTellsLuaTheAnswer() throws Exception {
        assertFalse(AppActivity.isPermissionGranted(Manifest.permission.CAMERA));
        // requestPermission returns true once the request is made; callback 9 hears "success" on
        // grant, and callback 10 hears "failed" on denial.
        assertTrue(AppActivity.requestPermission(Manifest.permission.CAMERA, 9));
        grantedFor(AppActivity.permissionRequestCode, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals("success", lua(9));
        AppActivity.requestPermission(Manifest.permission.CAMERA, 10);
        grantedFor(AppActivity.permissionRequestCode, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("failed", lua(10));
        // isPermissionGranted reflects the app's granted permissions, granted here directly
        // through the shadow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppActivity.isPermissionGranted(Manifest.permission.CAMERA));
    }

    @Test
    public void setScreenOrientationTurnsTheScreen() {
        // 1 asks for landscape, 2 for portrait and 3 for the user's choice, and currentOrientation
        // keeps the last value passed.
        AppActivity.setScreenOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AppActivity.setScreenOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        AppActivity.setScreenOrientation(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        assertEquals(3, AppActivity.currentOrientation);
    }

    @Test
    public void clipboardTextGoesBackToLuaOnTheGlThread() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        AppActivity.copyToClipboard("invite code 42");
        // copyToClipboard works off the caller's thread, so the test waits up to 5 seconds for the
        // clip to appear.
        for (int i = 0; i < 500 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(10);
        }
        AtomicReference<String> text = new AtomicReference<>();
        // getClipboardText is read on the GL thread, as the scripts call it, and the test waits
        // for the value.
        NorvanexEngine.runOnGLThread(() -> text.set(AppActivity.getClipboardText()));
        for (int i = 0; i < 500 && text.get() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("invite code 42", text.get());
        // True while any live thread has a stack frame in an AppActivity nested or anonymous
        // class; the test waits for that to clear, so the copying thread has to finish.
        BooleanSupplier copying = () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(AppActivity.class.getName() + "$"));
        for (int i = 0; i < 500 && copying.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertFalse("the copying thread ended", copying.getAsBoolean());
    }

    @Test
    public void analyticsEventsReachTheirSdks() {
        // Valid JSON becomes the event's value map, {level=3}, while text that does not parse logs
        // a failure. Codes 1, 2 and 3 map to registration, login and purchase events.
        AppActivity.pushAppsFlyerCustomEvent("level_up", "{\"level\": 3}");
        AppActivity.pushAppsFlyerCustomEvent("level_up", "not json");
        AppActivity.pushAppsFlyerEvent("1");
        AppActivity.pushAppsFlyerEvent("2");
        AppActivity.pushAppsFlyerEvent("3");
        List<String> appsFlyer = logs("AppsFlyer");
        assertTrue(appsFlyer.contains("logEvent level_up {level=3}"));
        assertTrue(appsFlyer.contains("PushAppsFlyerCustomEvent: failed."));
        assertTrue(appsFlyer.contains("logEvent af_complete_registration {af_registration_method=registration}"));
        assertTrue(appsFlyer.contains("logEvent af_login {af_login=login}"));
        assertTrue(appsFlyer.get(appsFlyer.size() - 1).startsWith("logEvent af_purchase {"));

        // On the AnalyticsTracker log, code 1 logs a completed registration and code 2 a purchase
        // of 1.0 USD.
        AppActivity.pushFacebookEvent("1");
        AppActivity.pushFacebookEvent("2");
        List<String> facebook = logs("AnalyticsTracker");
        assertTrue(facebook.get(facebook.size() - 2).contains("logEvent fb_mobile_complete_registration"));
        assertTrue(facebook.get(facebook.size() - 1).contains("logPurchase 1.0 USD"));
    }

    @Test
    public void installReferrerIsUnsupportedUntilTheStoreRecordsOne() throws Exception {
        // Before any referrer is recorded, callback 11 gets the unsupported state.
        AppActivity.fetchInstallReferrer(11);
        assertEquals("{\"state\" : \"unsupported\"}", lua(11));
        InstallReferrerClient.recordReferrer("utm_source=ads");
        AppActivity.fetchInstallReferrer(12);
        // Once a referrer is recorded, the JSON carries it with a positive click time and an
        // install time equal to the package's firstInstallTime in seconds.
        JSONObject referrer = new JSONObject(lua(12));
        assertEquals("success", referrer.getString("state"));
        assertEquals("utm_source=ads", referrer.getString("referrerUrl"));
        assertTrue(referrer.getLong("referrerClickTime") > 0);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime / 1000,
                referrer.getLong("appInstallTime"));
    }

    @Test
    public void faceVerifyHandsTheScreensCodeAndResultToLua() throws Exception {
        // The token is stored in SdkConfig.bizToken before the face screen is started; the screen
        // is then built from the started intent.
        AppActivity.startFaceVerify("biz-token", 13);
        assertEquals("biz-token", SdkConfig.bizToken);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ShadowChoreographer.setPaused(true); // the face screen lays itself out again after every layout
        ActivityController<FaceRecognitionActivity> face = Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup();
        face.get().onBackPressed();
        // Back press on the face screen reaches callback 13 as code -4 with an empty result.
        assertEquals("{\"code\" : -4, \"result\": \"\"}", lua(13));
        face.pause().stop().destroy();
    }

    @Test
    public void billingAnswersUnpaidUnlessATestPays() throws Exception {
        // Init and query answer "true". Restoring gems answers "2" while the product does not
        // exist, "1" once it exists but is unpaid, and a purchase token once a purchase is paid.
        AppActivity.initBilling("key", 14);
        assertEquals("true", lua(14));
        AppActivity.querySkuDetails("gas", 15);
        assertEquals("true", lua(15));
        AppActivity.restorePurchase("gems", 16);
        assertEquals("2", lua(16));
        BillingClient.addProduct("gems");
        AppActivity.restorePurchase("gems", 17);
        assertEquals("1", lua(17));
        BillingClient.payNextPurchase();
        AppActivity.restorePurchase("gems", 18);
        String token = lua(18);
        assertTrue(token, token.length() > 1);
        ShadowLog.clear();
        // Clearing the log first makes lua(18) read the purchase's new answer rather than the
        // earlier token.
        AppActivity.purchaseProduct("gems");
        assertEquals("1", lua(18));
        // pending purchases are neither consumed nor paid; two paid in one update reach Lua once
        ShadowLog.clear();
        // Both pending purchases complete in one step, yet callback 21 is called only once. The
        // release of 22 is awaited before counting, so the count is taken after that later call
        // has reached Lua.
        BillingClient.pendNextPurchase();
        AppActivity.restorePurchase("gems", 21);
        BillingClient.pendNextPurchase();
        AppActivity.purchaseProduct("gems");
        AppActivity.restorePurchase("gems", 21);
        BillingClient.completePendingPurchases();
        AppActivity.releaseLuaCallback(22);
        awaitLua("release 22");
        assertEquals(1, logs("LuaBridge").stream().filter(message -> message.startsWith("call 21: ")).count());
        assertTrue(lua(21).length() > 1);
        // restoring a product that is not sold, with two purchases owned, answers once
        ShadowLog.clear();
        // A separate client pays for two purchases, and restoring coins, a product that is not
        // sold, must answer callback 23 once.
        BillingClient store = BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build();
        BillingClient.payNextPurchase();
        store.launchBillingFlow(activity, null);
        BillingClient.payNextPurchase();
        store.launchBillingFlow(activity, null);
        AppActivity.restorePurchase("coins", 23);
        AppActivity.releaseLuaCallback(24);
        awaitLua("release 24");
        assertEquals(1, logs("LuaBridge").stream().filter(message -> message.startsWith("call 23: ")).count());
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        // The ANDROID_ID written to secure settings is what getAndroidDeviceId returns.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AppActivity.getAndroidDeviceId());
        assertEquals(Build.MODEL, AppActivity.getDeviceModel());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 bytes of available memory are reported as 512 MB.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(512, AppActivity.getAvailableMemoryMb());
        assertEquals(35, AppActivity.getSdkVersion());
        assertEquals("org.norvanex.lua", AppActivity.getAppPackageName());
    }

    @Test
    public void launchIdFromAnIntentGoesToLuaHandlers() throws Exception {
        // The first intent stores launch id 42; the second has no launchId extra, so it leaves 42
        // in place.
        controller.newIntent(new Intent().putExtra("launchId", 42));
        controller.newIntent(new Intent());
        // A posted callback gets the pending launch id, and an event gets its own parameter, 7.
        // Callback 19 is not released after its call.
        AppActivity.postLuaCallback(19);
        assertEquals("42", lua(19));
        AppActivity.postLuaEvent(20, 7);
        assertEquals("7", lua(20));
        assertFalse(logs("LuaBridge").contains("release 19"));
        // Clearing the pending launch puts the id back to -1, the value for none.
        AppActivity.clearPendingLaunch();
        assertEquals(-1, LuaEventBridge.pendingLaunchId);
    }

    @Test
    public void extraDataIsWhatTraceManagerReads() {
        assertTrue(TraceManager.getInstance().isTraceNotInitialized());
        // Setting share_trace_init marks the trace as initialised.
        AppActivity.setExtraData("share_trace_init", "1");
        assertFalse(TraceManager.getInstance().isTraceNotInitialized());
        AppActivity.setExtraString("extra");
        assertEquals("extra", SdkConfig.extraString);
    }

    @Test
    public void saveImageToGalleryInsertsAnExistingFile() throws Exception {
        // A missing file gives "fail". A real 4x4 PNG gives "success" and a media-scanner
        // broadcast for the file's URI.
        assertEquals("fail", AppActivity.saveImageToGallery(new File(tmp.getRoot(), "missing.png").getPath(), "t", "d"));
        File image = tmp.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("success", AppActivity.saveImageToGallery(image.getPath(), "shot", "a screenshot"));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(Uri.fromFile(image), shadowOf(app).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void restartAppSetsAnAlarmThatRelaunchesWithReboot() {
        // The relaunch alarm's intent targets AppActivity with REBOOT set to "reboot", and the
        // process is killed.
        AppActivity.restartApp();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("reboot", relaunch.getStringExtra("REBOOT"));
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void fooCallsEverySdkHelperEntryPoint() {
        // foo makes 28 SdkHelper calls, and the seventh sets the volume to 0 and 0.
        AppActivity.foo();
        List<String> calls = logs("SdkHelper");
        assertEquals(28, calls.size());
        assertEquals("setVolume[0, 0]", calls.get(6));
    }

}
