/*
 * Hosts the engine activity and gives Lua static entry points for several jobs: image picking,
 * runtime permissions, Google Play billing, install referrer lookup, attribution and analytics
 * events, clipboard access, saving to the gallery, device queries and restarting the app. Results
 * go back to Lua through callLuaWithString, which posts to the GL thread, calls the integer
 * callback id and then frees it. releaseLuaCallback frees an id without calling it. Many static
 * methods use the static instance that onCreate sets in the task-root activity, so they need that
 * to have run first. Image, permission and purchase callback ids live in static fields that a
 * later call overwrites, and the billing methods need initBilling to have created billingClient
 * first.
 */
package org.norvanex.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.net.shoot.sharetracesdk.ShareTrace;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import analytics.AnalyticsTracker;

import storage.KeyValueStore;
import config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sdk.DeviceIdHelper;
import sdk.LuaEventBridge;
import sdk.SdkHelper;

import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.NorvanexEngine;
import org.norvanex.lib.LuaBridge;
import org.norvanex.lib.SharedLoader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener because initBilling passes this instance as the billing
 * client's listener, so results of every launched purchase flow arrive in onPurchasesUpdated.
 */
public class AppActivity extends NorvanexActivity implements PurchasesUpdatedListener{
    /*********************Global*********************/
    public static AppActivity instance = null;
    static {
        // Runs SharedLoader.load() once when the class is first loaded, before onCreate of any
        // instance runs.
        SharedLoader.load();
    }
    /*********************Permission*********************/
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code for single permission requests made through requestPermission. It differs from
     * 100 and 101, the codes pickImage uses, so onRequestPermissionsResult can route each result
     * to the right handler.
     */
    public static int permissionRequestCode = 10086;
    /**
     * Rebuilt on each pickImage call. It holds only the permissions from the permissions array
     * that are not granted at that moment.
     */
    public List<String> deniedPermissions = new ArrayList<>();
   
	/**
	 * Set once getClipboardText has called Looper.prepare(), so that later calls skip preparing a
	 * looper again.
	 */
	public static Boolean clipboardInitialized = false;
    public static int currentOrientation = -1; // 2 = landscape, 1 = portrait, 3 = user
   
    /**
     * Built lazily by showPermissionDialog and kept for reuse, so each later denial shows the same
     * dialog object again.
     */
    public AlertDialog permissionDialog;
    /**
     * Read when the billing connection callbacks fire, not when they are registered, so it holds
     * whatever id the latest initBilling call stored.
     */
    public static int initCallbackId = 0;
    /**
     * Shared by purchaseProduct, onPurchasesUpdated and restoreOwnedPurchases. It receives "1" for
     * a cancel, "2" for a failure, or a purchase token on success.
     */
    public static int purchaseCallbackId = 0;
    public static AnalyticsTracker analyticsTracker;
    /**
     * A value of -1 means no permission result is awaited. notifyPermissionResult resets it to -1
     * before answering, so one request gets at most one answer.
     */
    public static  int permissionCallbackId = -1;
    /**
     * Cached by getActivityManager the first time it is needed and reused afterwards.
     */
    private static ActivityManager activityManager = null;
    /**
     * Bound to the main looper, so work posted by postLuaCallback and postLuaEvent runs on the UI
     * thread, whatever thread made the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from the AF_DEV_KEY manifest meta-data in initAppsFlyer. It stays null if that lookup
     * fails.
     */
    private static String appsFlyerDevKey;

     /**
      * Receives the byte count of the picked image as a decimal string, or is only released when
      * picking fails.
      */
     public static int imageLengthCallbackId = 0;
     /**
      * Receives the picked image as Base64 text, or the literal string "null" when picking is
      * cancelled or fails.
      */
     public static int imageCallbackId = 0;
    /*********************IAP google*********************/
    private static BillingClient billingClient;
    /**
     * Product id waiting to be bought once the owned purchases have been consumed.
     */
    public static String pendingProductId = null;

    /**
     * Virtual buttons are disabled before super.onCreate so the base activity sees that setting
     * during its own setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // disable screen sleep
        // On Android 13 and later, READ_MEDIA_IMAGES replaces the two storage permissions, so
        // pickImage checks and requests only that one permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            this.permissions = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES
            };
        }

        // Any non-root instance stops here, so it neither replaces the static instance nor starts
        // the SDKs a second time.
        if (!isTaskRoot()) {
			return;
		}

        // Must be set before the SDK setup below, because initAppsFlyer and getAndroidDeviceId
        // both read the static instance.
        instance = this;

        AnalyticsTracker.init(getApplication());
        analyticsTracker = AnalyticsTracker.getInstance(instance);
        // Runs after the analytics tracker is set up and before ShareTrace starts.
        initAppsFlyer(); 

        // init share trace
        ShareTrace.init(getApplication());

        // Passes the launch intent to LuaEventBridge; onNewIntent does the same for intents that
        // arrive later while the activity is already running.
        LuaEventBridge.handleIntent(getIntent());
    }

    /**
     * Intents delivered to this running activity reach LuaEventBridge in the same way as the
     * launch intent in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LuaEventBridge.handleIntent(intent);
    }

    /**
     * Handles only request code 1, the gallery pick started by pickImage and
     * onRequestPermissionsResult. Every exit answers imageCallbackId, with either the Base64 data
     * or "null". On failure it only releases imageLengthCallbackId, so Lua gets a length only on
     * success.
     */
    @Override
    @SuppressLint("Range")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        // Other request codes fall through with no Lua callback at all.
        if (requestCode == 1) {
            System.out.println("相册回调处理"+"requestCode: "+requestCode);
            System.out.println("相册回调处理"+"resultCode: "+resultCode);
            // Back or cancel in the picker gives RESULT_CANCELED, so both pending callbacks are
            // settled before returning.
            if (resultCode == RESULT_CANCELED || data == null) {
                //用户取消图片选择
                callLuaWithString(imageCallbackId, "null");
                releaseLuaCallback(imageLengthCallbackId);
                return;
            }
            uri = data.getData();
            if (uri != null) {
                System.out.println("相册回调处理uri != null");
            } else {
                System.out.println("相册回调处理uri == null");
                callLuaWithString(imageCallbackId, "null");
                releaseLuaCallback(imageLengthCallbackId);

                return;
            }

            String img_path = null;
            // Let's read picked image path using content resolver
            if(!TextUtils.isEmpty(uri.getAuthority())) {
                // Asks the content resolver for the DATA column, which holds the file path behind
                // a content URI such as one from the MediaStore images table.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri,filePathColumn, null, null, null);
                if (cursor == null) {
                    System.out.println("相册回调处理cursor == null");
                    callLuaWithString(imageCallbackId, "null");
                    releaseLuaCallback(imageLengthCallbackId);

                    return;
                }
                // getColumnIndex returns -1 when the provider has no DATA column, so img_path
                // stays null and the "not found" branch below runs.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0)
                    img_path = cursor.getString(columnIndex);
                cursor.close();
            } else {
                img_path = uri.getPath(); // for store path such as: /storage/emulated/0/...
            }

            FileInputStream in = null;
            if(img_path != null) {
                try {
                    File file = new File(img_path);
                    byte[] data_image = null;
                    int length = 0;
                    in = new FileInputStream(file);
                    // available() gives the size to allocate. For a local file this is the
                    // remaining byte count, so one read is expected to fill the array.
                    length = in.available();
                    data_image = new byte[length];
                    // The length sent to Lua is the count read() returns, not the array size. For
                    // example, a 2048-byte file read in full reports "2048".
                    length = in.read(data_image);
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        System.out.println("相册回调处理in== null");
                        e.printStackTrace();
                    }
                    // Base64.DEFAULT adds a line break every 76 output characters, so the Lua side
                    // gets multi-line text.
                    String res = Base64.encodeToString(data_image, Base64.DEFAULT);
                    System.out.println("相册回调处理len:"+Integer.toString(length));
                    // The image callback fires before the length callback. Each call posts its own
                    // GL-thread task and frees its id after running.
                    callLuaWithString(imageCallbackId, res);
                    callLuaWithString(imageLengthCallbackId,Integer.toString(length));
                    return;
                }catch (FileNotFoundException e) {
                    System.out.println("相册回调处理in.read(data_image);catch (FileNotFoundException e)");
                    e.printStackTrace();
                    callLuaWithString(imageCallbackId, "null");
                    releaseLuaCallback(imageLengthCallbackId);

                } catch (IOException e) {
                    System.out.println("相册回调处理in.read(data_image); catch (IOException e");
                    e.printStackTrace();
                    callLuaWithString(imageCallbackId, "null");
                    releaseLuaCallback(imageLengthCallbackId);

                }finally {
                    // The stream is also closed above on the success path, so this block mainly
                    // covers reads that throw before that close.
                    if(in != null) {
                        try {
                            in.close();
                        }catch(IOException e) {
                            System.out.println("相册回调处理in== null");
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                //未找到图片
                System.out.println("相册回调处理img_path == null");

                // Reached when neither the content query nor the URI path gave a file path.
                callLuaWithString(imageCallbackId, "null");
                releaseLuaCallback(imageLengthCallbackId);
                return;
            }
        }
    }

    /**
     * Starts the permission check or the picker first. Both only lead to later activity callbacks,
     * so the ids stored right after are in place when onActivityResult or the dialog handlers read
     * them.
     */
    public static void setImageCallbacks(int callbackId, int lengthCallbackId) {
        instance.pickImage(101);

        imageCallbackId = callbackId;
        imageLengthCallbackId = lengthCallbackId;
    }

    /**
     * Code 101 ends by opening the gallery picker with request code 1, either at once or after the
     * permission result. Code 100 only requests permissions and does nothing when they are already
     * granted.
     */
    private void pickImage(int code) {
        // 当前安卓API >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cleared on each call so that permissions granted since the last check are not
            // counted as denied again.
            deniedPermissions.clear();
            for (String permission : permissions) {
                // 通过循环，判断对应权限是否允许
                if (ContextCompat.checkSelfPermission(instance, permission) != PackageManager.PERMISSION_GRANTED) {
                    // 权限未允许，添加到集合中去
                    deniedPermissions.add(permission);
                }
            }

            // 判断List是否为空，不为空就证明有权限未允许
            if (deniedPermissions.size() > 0) {
                // 正式开始申请权限
                if (code == 100) {
                    // Requests the whole permissions array, not only the denied ones. The request
                    // code decides which branch of onRequestPermissionsResult handles the answer.
                    ActivityCompat.requestPermissions(instance, permissions, 100);

                } else {
                    ActivityCompat.requestPermissions(instance, permissions, 101);
                }
            } else {
                //用户已有权限，直接执行后续操作。。。。。。。
                if (code == 100) {

                } else {
                    // ACTION_PICK on the external images URI limits the picker to images. Request
                    // code 1 is the only code onActivityResult handles.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    instance.startActivityForResult(intent, 1);
                }
            }

        } else {// 当前API版本小于23，直接执行后续操作。。。。。。
            if (code == 100) {

            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                instance.startActivityForResult(intent, 1);
            }
        }
    }

    // 申请权限的回调，可在回调中进行下一步操作
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routing order: 10086 goes to the Lua permission callback, 100 only logs, and 101
        // continues the image pick.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for requests made through requestPermission are forwarded to the Lua callback
        // bound there.
        if (requestCode == permissionRequestCode) {
            notifyPermissionResult(permissions, grantResults);
        } else
        if (requestCode == 100) {
            System.out.println("==========onRequestPermissionsResult-100===============");
            // 存放没有通过的权限信息
            boolean hasPermissionDismiss = false;
            // 当拒绝了权限，就会收到请求码，其值为-1
            if (grantResults.length>0) {
                // A single denied entry marks the whole request as refused. Granted entries cannot
                // undo it.
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                    }
                }
            }
            System.out.println("==========hasPermissionDismiss==============="+hasPermissionDismiss);
            // 含有未通过的权限
            if (hasPermissionDismiss) {
                System.out.println("==========hasPermissionDismiss有权限没有通过===============");
            } else {
                // 全部权限通过，可以进行下一步操作。。。
                System.out.println("==========//全部权限通过，可以进行下一步操作。。。===============");
            }


        } else if (requestCode == 101) {
            System.out.println("==========onRequestPermissionsResult===============");
            // 存放没有通过的权限信息
            boolean hasPermissionDismiss = false;
            // 当拒绝了权限，就会收到请求码，其值为-1
            // 循环判断权限的回调
            for (int i : grantResults) {
                // An empty grantResults, as when the request is interrupted, leaves the flag
                // false, so the picker still opens.
                if (i == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }

            // 含有未通过的权限
            if (hasPermissionDismiss) {
                System.out.println("相册回调处理hasPermissionDismiss有权限没有通过");
                // After a refusal, the dialog offers the app settings page. Its No and Back paths
                // answer the pending image callbacks with "null".
                showPermissionDialog();
            } else {
                // 全部权限通过，可以进行下一步操作。。。
                System.out.println("==========//全部权限通过，可以进行下一步操作。。。===============");
                // Same picker launch as in pickImage, so the result also arrives in
                // onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                instance.startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Uses the engine's shared context rather than the static instance, so it needs only that
     * context.
     */
    public static boolean isPermissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(NorvanexActivity.getContext(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only one permission callback can wait at a time. A second call before the answer replaces
     * the stored id, and the earlier id is never called.
     */
    public static boolean requestPermission(String permission, int callbackId) {
        // 申请
        String[] currentRequest = { permission };
        // The request runs asynchronously, so the callback id stored on the next line is in place
        // before onRequestPermissionsResult can run.
        ActivityCompat.requestPermissions(instance, currentRequest, permissionRequestCode);
        // 绑定回调
        permissionCallbackId = callbackId;
        // The return value only says the request was sent, not that it was granted. The real
        // answer comes through the callback.
        return true;
    }

    /**
     * Answers the bound callback once with "success" or "failed", judging only the first entry of
     * grantResults. An empty array counts as failed.
     */
    public void notifyPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults)
    {
        int callbackId = permissionCallbackId;
        // Results that arrive while no id is bound are ignored.
        if (callbackId != -1) {
            // Cleared before posting, so a repeated result cannot reach the same id twice.
            permissionCallbackId = -1;
            NorvanexEngine.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // success
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callLuaWithString(callbackId, "success");
                    }
                    else {
                        callLuaWithString(callbackId, "failed");
                    }
                }
            });
        }
    }

    /**
     * The argument and the stored value use different numbering: argument 1 sets landscape and
     * stores 2, argument 2 sets portrait and stores 1, argument 3 follows the user's setting and
     * stores 3. Any other value changes nothing.
     */
    public static void setScreenOrientation(int orientation) {
        Log.i("setOrientation", "调用成功：------------>" + String.valueOf(orientation));
        if ( orientation == 1 ) { //some problem of landscape and portrait
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            currentOrientation = 2;
        } else if ( orientation == 2 ) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            currentOrientation = 1;
        }
        else if (orientation == 3) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            currentOrientation = 3;
        }
    }

    /**
     * Builds the dialog once and shows it on every later refusal. Touches outside the dialog do
     * not close it.
     */
    private void showPermissionDialog() {
        // The null check keeps one dialog, with one set of listeners, for the life of the
        // activity.
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(instance)
                    .setMessage("Permission disabled, please grant manually")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismissPermissionDialog();
                            //会跳转到设置手动开启权限的界面进行手动开启
                            final Uri packageUri = Uri.parse("package:"+instance.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageUri);
                            instance.startActivity(intent);
                            // The activity finishes after opening settings, so the user comes back
                            // to a newly started activity, not to the pending pick.
                            instance.finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭dialog
                            dismissPermissionDialog();
                            // Refusing the dialog settles the pending pick as a failure, the same
                            // way a cancelled picker does.
                            callLuaWithString(imageCallbackId, "null");
                            releaseLuaCallback(imageLengthCallbackId);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // The key listener gets both the key-down and the key-up event. The
                            // isShowing check lets only the first one report "null", because the
                            // dialog is already dismissed by the second.
                            if (keyCode == KeyEvent.KEYCODE_BACK){
                                if (permissionDialog.isShowing()){
                                    permissionDialog.dismiss();
                                    callLuaWithString(imageCallbackId, "null");
                                    releaseLuaCallback(imageLengthCallbackId);
                                }
                            }
                            // Returning false leaves the key event unconsumed, so the dialog's
                            // default Back handling still runs after this one.
                            return false;
                        }
                    }).create();
            // With outside touches ignored, the dialog can only close through Yes, No or Back, and
            // each of these answers or leaves the flow.
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.show();
    }

    // 关闭对话框
    private void dismissPermissionDialog(){
        // cancel() closes the dialog; the object stays in permissionDialog for reuse.
        permissionDialog.cancel();
    }

    /**
     * Loads the dev key from manifest meta-data, registers a conversion listener that only prints
     * the data, sets the collection options, then starts tracking.
     */
    private void initAppsFlyer() {
        try
        {
            // GET_META_DATA is needed or metaData comes back null. A missing meta-data block
            // throws here and is caught below.
            ApplicationInfo app = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // Only whether a key was found is printed, never the key itself.
            appsFlyerDevKey = bundle.getString("AF_DEV_KEY",null);
            System.out.println("AF_DEV_KEY loaded: " + (appsFlyerDevKey != null));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each callback only prints what it receives. No conversion data is passed on to Lua or
        // stored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    System.out.println("attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                System.out.println("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    System.out.println("attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                System.out.println("error onAttributionFailure : " + errorMessage);
            }
        };

        // Init runs even if the key lookup failed, in which case appsFlyerDevKey is passed as it
        // stands.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, instance.getApplicationContext());
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectOaid(false);
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The id comes from DeviceIdHelper through the static instance, which onCreate sets before
        // this method runs.
        String deviceId = getAndroidDeviceId();
        System.out.println("deviceId: " + deviceId);
        // Android ID and OAID collection are turned off just above, and the value from
        // DeviceIdHelper is passed in through setImeiData.
        AppsFlyerLib.getInstance().setImeiData(deviceId);
        // Starting needs the activity, so it uses the static instance like the calls above.
        AppsFlyerLib.getInstance().start(instance);

    }

    /**
     * Turns a flat JSON object into event parameters. For example, {"level": 3, "mode": "hard"}
     * becomes level=3 (an Integer) and mode="hard". Values keep their parsed JSON types, so nested
     * objects stay JSONObject.
     */
    public static void pushAppsFlyerCustomEvent(String eventName, String eventParams)
    {
        /*
          eventParams: json string.
          {
              "key" : "value",
              "key" : "value"
          }
        */
        try {
            // Invalid JSON throws here, and the catch block below logs the error instead of
            // sending an event.
            JSONObject paramsJsonObj = new JSONObject(eventParams);
            Iterator<String> it = paramsJsonObj.keys();
            Map<String, Object> params = new HashMap<String, Object>();
            while (it.hasNext()) {
                String key = it.next();
                // get() returns the parsed value as it stands, so numbers and booleans reach the
                // event as typed values, not strings.
                params.put(key, paramsJsonObj.get(key));
            }
            // Logged against the static instance, so this needs onCreate to have set it.
            AppsFlyerLib.getInstance().logEvent(instance, eventName, params);
        }
        catch (Exception e) {
            Log.i("AppsFlyer" , e.toString());
            Log.i("AppsFlyer" , e.getMessage());
            Log.i("AppsFlyer" , "PushAppsFlyerCustomEvent: failed.");
        }
    }

    /**
     * Event codes are strings: "1" sends a registration event, "2" a login event, and any other
     * value falls through to a purchase event.
     */
    public static void pushAppsFlyerEvent(String eventType)
    {
        System.out.println("--------PushAppsFlyerEvent---------:" + eventType);

        Map<String, Object> eventValue = new HashMap<String, Object>();

        // equals is called on eventType, so the argument must not be null.
        if(eventType.equals( "1")) {
            System.out.println("--------PushAppsFlyerEvent COMPLETE_REGISTRATION---------");
            eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, "registration"); // 登录方式
            AppsFlyerLib.getInstance().logEvent(instance, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
        }
        else if(eventType.equals( "2")) {
            System.out.println("--------PushAppsFlyerEvent LOGIN---------");
            eventValue.put(AFInAppEventParameterName.LOGIN, "login");

            AppsFlyerLib.getInstance().logEvent(instance, AFInAppEventType.LOGIN, eventValue);
        }
        else{
            // The purchase event carries fixed values, revenue 1.0 in USD with constant content
            // fields, whatever the caller's purchase was.
            System.out.println("--------PushAppsFlyerEvent PURCHASE---------");
            eventValue.put(AFInAppEventParameterName.REVENUE, 1.0);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "Shirt");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, "1");
            eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");

            AppsFlyerLib.getInstance().logEvent(instance, AFInAppEventType.PURCHASE, eventValue);
        }

    }

    /**
     * "1" logs a registration event with a fixed method parameter; any other value logs a purchase
     * of 1.0 USD with empty parameters. Both go through the tracker set up in onCreate.
     */
    public static  void  pushFacebookEvent(String eventType)
    {
        System.out.println("--------PushFacebookEvent---------");

        // Compares as a string, like pushAppsFlyerEvent, so "1" and 1 are not the same to the
        // caller.
        if(eventType.equals( "1")) {
            System.out.println("--------PushFacebookEvent EVENT_NAME_COMPLETED_REGISTRATION---------");
            Bundle params = new Bundle();
            params.putString("fb_registration_method", "Facebook");
            analyticsTracker.logEvent("fb_mobile_complete_registration", params);
        }
        else {
            Bundle params = new Bundle();
            System.out.println("--------PushFacebookEvent BigDecimal---------");
            // BigDecimal is built from the string "1.0", so the amount is exact and has scale 1.
            analyticsTracker.logPurchase(new BigDecimal("1.0"), Currency.getInstance("USD"), params);

        }

    }

    /**
     * Only prints the event type; it sends no analytics event.
     */
    public static void pushGoogleAnalyticsEvent(String eventType)
    {
        System.out.println("PushGoogleAnalyticsEvent :" + eventType);
        System.out.println("FireBase not support for AppActivity.java");
    }

    /**
     * Opens a one-time connection to the Play install referrer service and answers the callback
     * with a JSON object whose "state" field says what happened. On success, the object also
     * carries the referrer URL and two second-based timestamps.
     */
    public static void fetchInstallReferrer(int callbackId) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(NorvanexActivity.getContext()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK, FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE send an answer. Any other
                // response code sends nothing to Lua before the connection is closed.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails referrerDetails = client.getInstallReferrer();
                            String referrerUrl = referrerDetails.getInstallReferrer();
                            long referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
                            long appInstallTime = referrerDetails.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = referrerDetails.getGooglePlayInstantParam();
                            // fstroe data and forward to lua side
                            JSONObject referrerLuaReturnValue = new JSONObject();
                            try
                            {
                                referrerLuaReturnValue.put("state", "success");
                                referrerLuaReturnValue.put("referrerUrl", referrerUrl);
                                referrerLuaReturnValue.put("referrerClickTime", referrerClickTime);
                                referrerLuaReturnValue.put("appInstallTime", appInstallTime);
                                referrerLuaReturnValue.put("instantExperienceLaunched", instantExperienceLaunched);
                                // toString(4) pretty-prints with four-space indents, so Lua gets
                                // multi-line JSON.
                                callLuaWithString(callbackId, referrerLuaReturnValue.toString(4));
                            }
                            catch (JSONException e)
                            {
                                // Each error path sends a fixed JSON string, so Lua can branch on
                                // the state value: json, remote, unsupported, unavailable or
                                // disconnected.
                                callLuaWithString(callbackId, "{\"state\" : \"json\"}");
                                break;
                            }
                        } catch (RemoteException e) {
                            // getInstallReferrer can throw RemoteException when the service call
                            // fails after the connection was set up.
                            callLuaWithString(callbackId, "{\"state\" : \"remote\"}");
                            break;
                        }
                        // Every handled case breaks out of the switch, so endConnection below
                        // always runs after the switch.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        callLuaWithString(callbackId, "{\"state\" : \"unsupported\"}");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        callLuaWithString(callbackId, "{\"state\" : \"unavailable\"}");
                        break;
                }
                // Closed after one answer, since each fetch builds a fresh client.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Fires if the service connection drops, and then calls the same callback id.
                callLuaWithString(callbackId, "{\"state\" : \"disconnected\"}");
            }
        });
    }

    public static void foo()
    {
        // references every SdkHelper entry point with placeholder arguments
        SdkHelper.initSdk();
        SdkHelper.startSession();
        SdkHelper.clearCache();
        SdkHelper.trackScreen("");
        SdkHelper.flush();
        SdkHelper.reset();
        SdkHelper.setVolume(0, 0);
        SdkHelper.sendEvent("", "", "");
        SdkHelper.setLevel(0);
        SdkHelper.logValue("", 0);
        SdkHelper.setKey("", 0);
        SdkHelper.setTag("", 0);
        SdkHelper.setUserId("");
        SdkHelper.enable();
        SdkHelper.setChannel("");
        SdkHelper.track("", 0);
        SdkHelper.setMode(0);
        SdkHelper.setName("");
        SdkHelper.putPair("", "");
        SdkHelper.setTitle("");
        SdkHelper.setLabel("");
        SdkHelper.refresh();
        SdkHelper.setSize(0, 0);
        SdkHelper.setAlpha(0);
        SdkHelper.close();
        SdkHelper.saveFile("", "");
        SdkHelper.copyText("", 0);
        SdkHelper.setHost("");
    }

    /**
     * Stores the token in SdkConfig before launching, so the face recognition flow can read it
     * from there. The result comes back as JSON text with a numeric code and the result string.
     */
    public static void startFaceVerify(String bizToken, int callbackId) {
        // 1. 绑定lua参数
        SdkConfig.bizToken = bizToken;

        // Launched against the static instance, so this needs onCreate to have run.
        com.zenterix.face.FaceRecognitionLauncher.start(instance, new com.zenterix.face.FaceRecognitionLauncher.Listener() {
            @Override
            public void onResult(int code, String result) {
                // Locale.US keeps %d as plain ASCII digits whatever the device locale. For
                // example, code 0 and result "ok" give {"code" : 0, "result": "ok"}.
                callLuaWithString(callbackId, String.format(java.util.Locale.US, "{\"code\" : %d, \"result\": \"%s\"}", code, result));
            }
        });
    }
    /**
     * Sets the text as the primary clip from a short-lived background thread that runs a looper
     * just long enough to deliver the posted runnable.
     */
    public static void copyToClipboard(final String txt) {
        // Exceptions from the clipboard service are caught and printed, so a failed copy gives the
        // caller no result.
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    ClipData clip = null;
                    ClipboardManager clipboard = (ClipboardManager) NorvanexActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip = ClipData.newPlainText("Copied Text", txt);

                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A new thread with its own looper is started on each call, so the caller's thread never
        // blocks on the clipboard work.
        new Thread() {
            public void run() {
                Looper.prepare();
                Handler handler = new Handler();
                handler.post(runnable);
                // quitSafely is called before loop(), so the loop still delivers the runnable
                // already posted and then returns, which lets the thread end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Returns the plain-text primary clip. It returns the fixed placeholder string when the
     * clipboard holds no clip or holds non-plain-text content.
     */
    public static String getClipboardText() {
        // Prepares a looper on the calling thread the first time only; the static flag makes later
        // calls skip it.
        if (!clipboardInitialized) {
            Looper.prepare();
            clipboardInitialized = true;
        }
        ClipboardManager clipboard = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // The default stays in place unless a plain-text clip is found below.
        String s = "未复制内容";
        if (clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            if (description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    // Only the first item is read, so clips with several items give just their
                    // first text.
                    s = clip.getItemAt(0).getText().toString();
                }
            }
        }
        return s;
    }

    /**
     * Builds the billing client once and connects. Lua gets "true" or "false" on the init
     * callback. The key argument is not read.
     */
    public static void initBilling(String key, int callbackId){
        initCallbackId = callbackId;
        // A repeat call keeps the existing client and only frees the new callback id, so Lua gets
        // no answer for it.
        if (billingClient != null) {
            releaseLuaCallback(callbackId);

            return;
        }

        // enablePendingPurchases lets purchases still in a pending state reach onPurchasesUpdated,
        // where they are skipped until they become PURCHASED.
        billingClient = BillingClient.newBuilder(instance)
                .setListener(instance)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reports "false" to whichever id initCallbackId holds at that
                // moment.
                callLuaWithString(initCallbackId, "false");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only OK counts as a successful setup; every other response code reports "false".
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    //billing initialization succeeded, you can query the previous unfinished orders
                    callLuaWithString(initCallbackId, "true");
                } else {
                    // initialization failed
                    callLuaWithString(initCallbackId, "false");
                }
            }
        });
    }

    /**
     * Checks that a single in-app product can be queried. Only the response code decides the
     * answer, and the returned details list is never looked at.
     */
    public static void querySkuDetails(final String skuId, final int callbackId){
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // If the client is gone by the time the answer comes back, the callback
                        // returns without answering Lua.
                        if(billingClient==null)
                            return;
                        if(billingResult == null) {
                            callLuaWithString(callbackId, "false");
                            return;
                        }
                        // OK reports "true" even when the list is empty, so "true" does not prove
                        // the product exists.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            callLuaWithString(callbackId, "true");
                        } else {
                            callLuaWithString(callbackId, "false");
                        }
                    }
                });
    }

    /**
     * Asks for product details and launches the Play purchase flow for the matching one. The
     * result then arrives in onPurchasesUpdated and goes to purchaseCallbackId.
     */
    public static void purchaseProduct(final String skuId){
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        // "gas" is added to every query next to the requested id, but the loop below only launches
        // a flow for skuId.
        skuList.add("gas");
        SkuDetailsParams.Builder buyParams =
                SkuDetailsParams.newBuilder();
        buyParams.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(
                buyParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            @NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // If the query succeeds but skuId is not in the list, no flow launches and
                        // no answer is sent.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList == null || skuDetailsList.size()==0) {
                                //purchase failure
                                callLuaWithString(purchaseCallbackId, "2");
                                return;
                            }
                            // Each entry is compared to skuId, and a flow is launched for every
                            // match.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                if (skuId.equals(sku)) {
                                    //Charge the user
                                    BillingFlowParams params =
                                            BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                    billingClient.launchBillingFlow(instance, params);
                                }
                            }
                        } else {
                            //purchase failure
                            callLuaWithString(purchaseCallbackId, "2");
                        }
                    }
                });
    }

    /**
     * Entry point for a purchase. It stores the callback and target product, then clears owned
     * purchases first, so an earlier unconsumed copy of the product does not block the new
     * purchase.
     */
    public static  void  restorePurchase(final String skuId, final int callbackId){
        purchaseCallbackId = callbackId;
        AppActivity.pendingProductId = skuId;
        // If billingClient is null or not ready, nothing happens and the callback is never
        // answered.
        restoreOwnedPurchases();
    }

    /**
     * Answers purchaseCallbackId once per update: the first purchased token on success, "1" on
     * user cancel, "2" on other failures. An ITEM_ALREADY_OWNED result hands off to
     * restoreOwnedPurchases instead of answering.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // OK with no purchases is treated as a failure and reported as "2".
            if(purchases == null || purchases.size()==0){
                callLuaWithString(purchaseCallbackId, "2");
            }else{
                boolean paid = false;
                for (Purchase purchase : purchases) {
                    // Cleared before consuming, so the consume callbacks started here do not
                    // launch another purchase.
                    pendingProductId = null;
                    // Pending purchases are skipped. If every purchase is pending, the loop ends
                    // without answering Lua.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    String token = purchase.getPurchaseToken();
                    consumePurchase(token);
                    // Only the first purchased token is sent, because callLuaWithString frees the
                    // id after one call. Every purchased token is still consumed.
                    if (!paid) {
                        callLuaWithString(purchaseCallbackId, token);
                    }
                    paid = true;
                }
                return;
            }

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user cancel
            callLuaWithString(purchaseCallbackId, "1");
        } else {
            // pendingProductId is kept on this path, so after the owned copy is consumed,
            // consumePurchase buys the product again.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // item already owned
                restoreOwnedPurchases();
                return;
            }
            else
                callLuaWithString(purchaseCallbackId, "2");
        }
        // Reached after the cancel and failure answers, so a later consume will not start a new
        // purchase.
        pendingProductId = null;
    }

    /**
     * Queries owned in-app purchases. With none owned, it buys the pending product or reports "2".
     * Otherwise it consumes each purchased one, and consumePurchase then buys the pending product.
     */
    private static void restoreOwnedPurchases() {
        // A client that is missing or not connected makes this a no-op with no callback.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        int count = list.size();
                        // Nothing to consume, so the pending product can be bought at once.
                        if (count == 0) {
                            if (AppActivity.pendingProductId != null) {
                                purchaseProduct(AppActivity.pendingProductId);
                            } else {
                                // purchase failure
                                callLuaWithString(AppActivity.purchaseCallbackId, "2");
                            }
                        } else {
                            // Purchases in other states, such as pending, are not consumed.
                            for (int i = 0; i < count; i++) {
                                if (list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                    consumePurchase(list.get(i).getPurchaseToken());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumes a token so the product can be bought again. After a successful consume it launches
     * the pending purchase, if one is set.
     */
    private static void consumePurchase(String purchaseToken) {
        // Skipped silently when the client is missing or not ready.
        if (billingClient != null && billingClient.isReady()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, @NonNull String outToken) {
                    // A failed consume leaves pendingProductId set but starts nothing.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Read and cleared in one step, so with several owned purchases, only the
                        // first successful consume launches the purchase. For two owned tokens,
                        // the second consume finds null.
                        String productId = AppActivity.pendingProductId;
                        if (productId != null) {
                            AppActivity.pendingProductId = null;
                            purchaseProduct(productId);
                        }
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, consumeListener);
        }
    }

    /**
     * Needs the static instance, so calls made before onCreate sets it cannot use it.
     */
    public static String getAndroidDeviceId() {
        return DeviceIdHelper.getDeviceId(instance);
    }

    /**
     * Returns the model string the device's build reports.
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Caches the service on first use. The context passed on later calls is not used once the
     * cache is filled.
     */
    private static ActivityManager getActivityManager(Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }


    /**
     * get available system memory
     * @return available memory, MB
     */
    public static int getAvailableMemoryMb(){
        // Starts at 0, so any exception below makes the method return 0 MB.
        long memSize = 0;
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // availMem is filled in bytes from the system memory summary.
            getActivityManager(instance).getMemoryInfo(mi);
            memSize = mi.availMem;
        }catch (Exception ex){
        }
        // Bytes to MiB by dividing twice by 1024, truncating. For example, 3221225472 bytes gives
        // 3072; anything under 1048576 bytes gives 0.
        return (int) (memSize / 1024 / 1024);
    }

    /**
     * Each callback id is one-shot: it is called and then freed on the GL thread, so a later call
     * with the same id has nothing to run.
     */
    protected static void callLuaWithString(final int callbackId, final String data) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            public void run () {
                LuaBridge.callLuaFunctionWithString(callbackId, data);
                // Freed after the call in the same task, so the function stays alive until it has
                // run.
                LuaBridge.releaseLuaFunction(callbackId);
            }
        });
    }

    /**
     * Frees an id without calling it. This is used where a second callback of a pair will not
     * receive a value.
     */
    protected static void releaseLuaCallback(final int callbackId) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            public void run () {
                LuaBridge.releaseLuaFunction(callbackId);
            }
        });
    }

    /**
     * Runs the handler on the main thread through mainHandler, whatever thread called this.
     */
    public static void postLuaCallback(final int handlerId) {
        mainHandler.post(new Runnable() {
            public void run() {
                LuaEventBridge.handleCallback(handlerId);
            }
        });
    }

    /**
     * Same main-thread posting as postLuaCallback; both values are captured when the call is made.
     */
    public static void postLuaEvent(final int eventId, final int param) {
        mainHandler.post(new Runnable() {
            public void run() {
                LuaEventBridge.sendEvent(eventId, param);
            }
        });
    }
    
    /**
     * -1 is the value this method writes to mark that no launch is pending.
     */
    public static void clearPendingLaunch() {
        LuaEventBridge.pendingLaunchId = -1;
    }
    /**
     * Uses the static instance, so onCreate must have run.
     */
    public static String getAppPackageName() {
        return instance.getPackageName();
    }
    /**
     * Passes the pair through to KeyValueStore.
     */
    public static void setExtraData(String key, String value) {
        KeyValueStore.set(key, value);
    }

    public static void setExtraString(String value) {
        
        // Stored in SdkConfig for other code to read; nothing else happens here.
        SdkConfig.extraString = value;
    }

    /**
     * Returns "fail" when the file is missing or MediaStore reports it as not found. Otherwise it
     * inserts the image and asks the media scanner to index the original file.
     */
    public static String saveImageToGallery(String filePath, String title, String content)
    {
        File file  = new File(filePath);
        // The existence check runs first, so a wrong path returns "fail" without touching
        // MediaStore.
        if (!file.exists()) {
            return "fail";
        }
        else
        {
            try {
                // insertImage stores a copy in the images collection, using title and content as
                // its title and description.
                android.provider.MediaStore.Images.Media.insertImage(NorvanexActivity.getContext().getContentResolver(), filePath, title, content);
                Uri uri = Uri.fromFile(file);
                NorvanexActivity.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return "success";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "fail";
            }
        }
    }

    /**
     * Gives the device's API level, such as 33 on Android 13.
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Schedules this app's launch intent to fire 500 ms from now, then kills the current process
     * so the alarm starts a fresh one.
     */
    public static void restartApp() {
        // With no launch intent for the package, nothing is scheduled and the process keeps
        // running.
        Intent intent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
        if (intent != null) {
            // The REBOOT extra rides along on the relaunch intent, so the new activity can tell it
            // was started by a restart.
            intent.putExtra("REBOOT","reboot");
            // FLAG_ONE_SHOT lets the pending intent be used only once.
            PendingIntent restartIntent = PendingIntent.getActivity(instance.getApplicationContext(), 0, intent,PendingIntent.FLAG_ONE_SHOT);
            // Following code will restart your application after 500ms;
            AlarmManager mgr = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake the device, so the relaunch fires at the
            // next wake if the device sleeps in the meantime.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
            // This will finish your application earlier than 500ms.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
