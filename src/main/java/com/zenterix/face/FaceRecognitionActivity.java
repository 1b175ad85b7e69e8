/*
 * Runs a face liveness check on camera preview frames, then sends two captured faces to a server
 * and reports the outcome through FaceRecognitionLauncher's static listener. onResume starts a
 * capture thread and an inference thread and opens a camera into a TextureView. The inference
 * thread loops on inferenceTask, which copies the current preview bitmap and advances the State
 * machine in processFrame. FIND_FACE waits for a stable, well-placed face; LIVE_DETECTION tracks
 * the smallest and largest noseLength seen until both thresholds and a trend check pass;
 * SERVER_VERIFICATION posts both face bitmaps over HTTP; FREE idles until a dialog button or the
 * final result ends it. UI changes made from the inference thread are posted through
 * runOnUiThread, and onPause, onStop and onDestroy all tear down the camera and both threads
 * through stopCapture.
 */
package com.zenterix.face;

import base.BaseActivity;
import common.AppConfig;
import common.AppStrings;
import common.AssetUtils;
import common.FaceDetection;
import org.norvanex.lua.R;
import widget.AutoFitTextureView;
import widget.BackButtonView;
import widget.FaceOverlayView;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FaceRecognitionActivity extends BaseActivity {
    /**
     * Log tag, also exposed through getLogTag so the static CaptureCallback can log under it.
     */
    private static final String TAG = "com.zenterix.face.FaceRecognitionActivity";

    // Handler用于后台线程（采集线程）
    private Handler captureHandler;
    /**
     * Looper thread whose handler receives the repeating-request callbacks; while this field and
     * captureHandler are non-null, inferenceTask keeps re-posting itself.
     */
    private HandlerThread captureThread;
    private AutoFitTextureView textureView;
    private Size previewSize; // 预览画面的大小，会根据相机支持的分辨率自动调整
    /**
     * Assigned in onConfigured once the session is ready, and closed and cleared in closeCamera.
     */
    private CameraCaptureSession captureSession;
    /**
     * Written from outside the class through setCameraDevice; a null value makes inferenceTask
     * skip processFrame.
     */
    private CameraDevice cameraDevice;
    /**
     * Created anew for each capture session and closed in closeCamera.
     */
    private ImageReader imageReader;
    /**
     * Non-null exactly while the loading overlay is attached; it is only read and written on the
     * UI thread, and handleBackPress treats it as a busy flag.
     */
    private View loadingView;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it registered.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Created only when AppConfig.debugMode is set; processFrame touches it only under the same
     * flag.
     */
    private ImageView previewImage;
    private TextView scoreText;
    private TextView statusText;
    /**
     * Remembers the last text sent to statusText so repeated identical hints are not posted again.
     */
    private String lastHint; // 上一次提示
    /**
     * Written by the inference thread in processFrame and by dialog buttons on the UI thread.
     */
    public State state; // 状态机
    /**
     * History of recent frames' FaceData; it is trimmed by FaceListUtils.trimFaces, cleared on
     * resets, and replaced by resetState.
     */
    public List<FaceData> faceList;
    public FaceData minFace; // 张嘴前的人脸
    public FaceData maxFace; // 张嘴时的人脸
    /**
     * Handler on inferenceThread; inferenceTask posts itself here again after each frame.
     */
    private Handler inferenceHandler;
    private HandlerThread inferenceThread;
    /**
     * Guards openCamera against running twice, for example from onResume and the surface listener.
     */
    private boolean cameraStarted; // 相机是否已经启动
    /**
     * Only read in openCamera: true selects a LENS_FACING_FRONT camera, false a LENS_FACING_BACK
     * one.
     */
    private boolean useFrontCamera = true; // 是否使用前置摄像头采集
    /**
     * Guards inferenceRunning, and is held for the whole of each frame's work in inferenceTask.
     */
    private final Object lock = new Object();
    private boolean inferenceRunning = false; // 模型线程是否正在运行
    /**
     * Cleared once DlibNative.init fails, so later runs of inferenceTask skip all work.
     */
    private boolean modelLoaded = true; // 模型是否加载成功
    /**
     * Volatile because it is set on the inference thread and disconnected from the UI thread in
     * stopInferenceThread.
     */
    private volatile HttpURLConnection connection; // 进行中的服务器请求

    /**
     * States normally progress FIND_FACE, LIVE_DETECTION, SERVER_VERIFICATION, FREE; a quality
     * failure or lost face sends the machine back to FIND_FACE through resetState.
     */
    public enum State {
        FIND_FACE, // 找人脸
        LIVE_DETECTION, // 活体检测
        SERVER_VERIFICATION, // 人脸比对
        FREE // 空闲
    }

    /**
     * Static helpers like this one let code outside the class write private camera fields; this
     * one stores the device and returns the same argument.
     */
    public static CameraDevice setCameraDevice(FaceRecognitionActivity activity, CameraDevice cameraDevice) {
        activity.cameraDevice = cameraDevice;
        return cameraDevice;
    }

    /**
     * Writing false here lets a later openCamera call try again.
     */
    public static boolean setCameraStarted(FaceRecognitionActivity activity, boolean cameraStarted) {
        activity.cameraStarted = cameraStarted;
        return cameraStarted;
    }

    /**
     * Requires cameraDevice to be set and the TextureView's surface to be available, as
     * createCaptureSession uses both.
     */
    public static void openCaptureSession(FaceRecognitionActivity activity) {
        activity.createCaptureSession();
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Returns null once stopCaptureThread has run.
     */
    public static Handler getCaptureHandler(FaceRecognitionActivity activity) {
        return activity.captureHandler;
    }

    /**
     * 开始采集线程
     */
    private void startCaptureThread() {
        // A new thread is made on every call; the Handler is built after start because getLooper
        // waits for the running thread's looper.
        captureThread = new HandlerThread("capture");
        captureThread.start();
        captureHandler = new Handler(captureThread.getLooper());
    }

    /**
     * 停止采集线程
     */
    private void stopCaptureThread() {
        try {
            if (captureThread != null) {
                // quitSafely lets already queued messages run before the looper stops, and join
                // waits for that; the fields are nulled afterwards so a second call does nothing.
                captureThread.quitSafely();
                captureThread.join();
            }
            captureThread = null;
            captureHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始本人识别
     */
    private void startCapture() {
        // 开始采集线程
        startCaptureThread();
        // 开始模型推理线程
        startInferenceThread();
        // Both threads start before the camera opens so captureHandler exists when the session
        // configures; if the surface is not ready, opening waits for the listener below.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // The cameraStarted guard in openCamera keeps this from opening the camera a
                    // second time.
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
    }

    /**
     * 停止本人识别
     */
    private void stopCapture() {
        // The camera closes first so no new frames arrive; clearing the capture thread fields
        // stops inferenceTask from re-posting, and the inference thread is joined last.
        closeCamera();
        stopCaptureThread();
        stopInferenceThread();
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // Request code 1 is matched in onRequestPermissionsResult; below API 23 nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * 判断是否有相机权限
     *
     * @return true/false
     */
    private boolean hasCameraPermission() {
        // Below API 23 the permission counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 处理返回键
     */
    private void handleBackPress() {
        // The back action is ignored while a server request is in flight or the loading overlay is
        // up; otherwise the screen finishes with RESULT_NO_PERMISSION and an empty message.
        if (state != State.SERVER_VERIFICATION && loadingView == null) {
            finishWithResult(FaceRecognitionLauncher.RESULT_NO_PERMISSION, "");
        }
    }

    /**
     * 显示提示信息
     *
     * @param hint 提示信息
     */
    private void showHint(String hint) {
        // Compared with equals, so a hint repeated on every frame, about 30 times a second,
        // reaches the UI thread only once until the text changes.
        if (lastHint != null && lastHint.equals(hint)) {
            return;
        }
        lastHint = hint;

        // UI仅在主线程刷新
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the hint captured from the call, not lastHint, which may already have
                // changed.
                statusText.setText(hint);
            }
        });
    }

    /**
     * 显示加载界面
     */
    private void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, so the several calls processFrame makes during
                // verification add only one overlay.
                if (loadingView != null) {
                    return;
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadingView = inflater.inflate(R.layout.loading_view, null);
                FrameLayout rootFrame = findViewById(R.id.rootFrame);
                rootFrame.addView(loadingView);
                ImageView imageView = loadingView.findViewById(R.id.loadingImage);
                // The loadingImage background in the loading layout must be an AnimationDrawable
                // for this cast.
                AnimationDrawable loadingAnim = (AnimationDrawable) imageView.getBackground();
                loadingAnim.start();
            }
        });
    }

    /**
     * 移除加载界面
     */
    private void removeLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated removals no-ops.
                if (loadingView != null) {
                    FrameLayout rootFrame = findViewById(R.id.rootFrame);
                    rootFrame.removeView(loadingView);
                    loadingView = null;
                }
            }
        });
    }

    /**
     * 结束本次检测
     *
     * @param result 结果代码
     * @param message 导致结束的原因
     */
    private void finishWithResult(final int result, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs; if none is set, the activity still
                // finishes.
                FaceRecognitionLauncher.Listener listener = FaceRecognitionLauncher.listener;
                if (listener != null) {
                    listener.onResult(result, message);
                }
                finish();
            }
        });
    }

    private void initViews() {
        // 初始化页面
        setContentView(R.layout.face_activity);
        // Everything below is built in code inside contentContainer.
        FrameLayout container = findViewById(R.id.contentContainer);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The preview box is square at 70% of the screen width, e.g. 1080 px wide gives 756 by
        // 756.
        AppConfig.previewWidth = (int) (metrics.widthPixels * 0.7f);
        AppConfig.previewHeight = AppConfig.previewWidth;

        LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(root);

        // 返回按钮
        BackButtonView backButtonView = new BackButtonView(this, dpToPx(60), dpToPx(60));
        backButtonView.setOnButtonClickListener(new BackButtonView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleBackPress();
            }
        });
        root.addView(backButtonView);

        // 状态文本
        statusText = new TextView(this);
        statusText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        statusText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        statusText.setPadding(0, 0, 0, dpToPx(20));
        // Text size is passed as pixels converted from 8 dp.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(8));
        statusText.setTextColor(Color.BLACK);
        statusText.setText("");
        root.addView(statusText);

        // 预览容器
        FrameLayout frameContainer = new FrameLayout(this);
        frameContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(frameContainer);

        // 容器占用一行
        LinearLayout preview = new LinearLayout(this);
        preview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        preview.setGravity(Gravity.CENTER);

        frameContainer.addView(preview);
        textureView = new AutoFitTextureView(this);
        textureView.setId(View.generateViewId());
        // Width is fixed to AppConfig.previewWidth; the height is left to AutoFitTextureView after
        // openCamera sets the aspect ratio.
        LinearLayout.LayoutParams textureLayoutParams = new LinearLayout.LayoutParams(
                AppConfig.previewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textureView.setLayoutParams(textureLayoutParams);
        preview.addView(textureView);
        // 覆盖在预览画面上的图层，大小跟随预览画面
        LinearLayout overlayLayout = new LinearLayout(this);
        overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlayLayout.setGravity(Gravity.CENTER);
        frameContainer.addView(overlayLayout);
        FrameLayout overlayFrame = new FrameLayout(this);
        // The texture view is not laid out yet, so these sizes start at 0; the global layout
        // listener below corrects them.
        LinearLayout.LayoutParams overlayLayoutParams = new LinearLayout.LayoutParams(textureView.getWidth(), textureView.getHeight());
        overlayFrame.setLayoutParams(overlayLayoutParams);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, keeping the overlay the same size as the texture
                // view.
                overlayFrame.getLayoutParams().width = textureView.getWidth();
                overlayFrame.getLayoutParams().height = textureView.getHeight();
                overlayFrame.setLayoutParams(overlayFrame.getLayoutParams());
            }
        };
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        overlayLayout.addView(overlayFrame);
        FaceOverlayView faceOverlayView = new FaceOverlayView(this);
        faceOverlayView.setId(View.generateViewId());
        LinearLayout.LayoutParams faceOverlayParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        faceOverlayView.setLayoutParams(faceOverlayParams);
        overlayFrame.addView(faceOverlayView);

        // The debug image sits over the face overlay, in the same frame.
        if (AppConfig.debugMode) {
            previewImage = new ImageView(this);
            previewImage.setId(View.generateViewId());
            LinearLayout.LayoutParams debugLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewImage.setLayoutParams(debugLayoutParams);
            overlayFrame.addView(previewImage);
        }

        // debug信息
        scoreText = new TextView(this);
        scoreText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scoreText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(8));
        scoreText.setTextColor(Color.BLACK);
        scoreText.setText("");
        root.addView(scoreText);
        // Decor view background comes from AppConfig.backgroundColor.
        getWindow().getDecorView().setBackgroundColor(AppConfig.backgroundColor);
    }

    /**
     * 开启图片捕获
     */
    private void openCamera() {
        // Set before any camera work so a concurrent second call returns at once.
        if (cameraStarted) {
            return;
        }
        cameraStarted = true;

        // 启用相机
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        String cameraId = null;
        try {
            // 查找所需的相机ID
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (useFrontCamera) {
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraId = id;
                        break;
                    }
                } else {
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id;
                        break;
                    }
                }
            }
        } catch (CameraAccessException e) {
            // Cleared so a later openCamera call can retry.
            cameraStarted = false;
            Log.e(TAG, "启动图片捕获异常 ", e);
        }
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // 尝试为预览选择最合适的尺寸
            previewSize = AssetUtils.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), AppConfig.previewWidth, AppConfig.previewHeight);
            Log.d("mPreviewSize", String.valueOf(previewSize));
            // In portrait the width and height are swapped, e.g. a 640 by 480 size gives a 480 by
            // 640 aspect ratio.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }
            // 打开摄像头预览界面
            textureView.post(new StartCameraTask(this, cameraManager, cameraId));
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            cameraStarted = false;
            Log.e(TAG, "启动图片捕获异常 ", e);
        }
    }

    /**
     * 关闭CameraDevice捕获
     */
    private void closeCamera() {
        // Session, then device, then reader are closed, each nulled so a repeat call skips it.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // Lets the next openCamera go ahead.
        cameraStarted = false;
    }

    /**
     * 重置状态机
     */
    private void resetState() {
        // Back to FIND_FACE with an empty history and no stored extremes.
        state = State.FIND_FACE;
        faceList = new ArrayList<>();
        minFace = null;
        maxFace = null;
    }

    /**
     * dp转px
     *
     * @param dp dp值
     * @return px值
     */
    private int dpToPx(int dp) {
        // For example, 60 dp on a density-3 screen gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 开始模型推理线程
     */
    private void startInferenceThread() {
        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();
        // inferenceRunning is set under the lock before the first post so the first run of
        // inferenceTask passes its check.
        inferenceHandler = new Handler(inferenceThread.getLooper());
        synchronized (lock) {
            inferenceRunning = true;
        }
        inferenceHandler.post(inferenceTask);
    }

    /**
     * 进行模型推理
     */
    private Runnable inferenceTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // Work is skipped while stopped, before the camera device arrives, or after a
                // model failure; DlibNative.init is called on each pass that gets here, and a
                // failure finishes with RESULT_CANCELED and returns without re-posting.
                if (inferenceRunning && getApplicationContext() != null && cameraDevice != null && modelLoaded) {
                    if (!DlibNative.init(FaceRecognitionActivity.this)) {
                        modelLoaded = false;
                        Log.e(TAG, "模型加载失败");
                        FaceRecognitionActivity.this.finishWithResult(FaceRecognitionLauncher.RESULT_CANCELED, "");
                        return;
                    }
                    // processFrame runs with the lock held, so inferenceRunning cannot change
                    // mid-frame.
                    FaceRecognitionActivity.this.processFrame();
                }
            }
            // 线程仍在运行时继续处理下一帧
            if (inferenceThread != null && inferenceHandler != null && captureHandler != null && captureThread != null) {
                inferenceHandler.post(inferenceTask);
            }
        }
    };

    /**
     * 停止模型推理线程
     */
    private void stopInferenceThread() {
        try {
            if (inferenceThread != null) {
                // Quit first, then drop any open connection so a blocked network read ends, then
                // join.
                inferenceThread.quitSafely();
                // 中断进行中的服务器请求，避免等待网络超时
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
                inferenceThread.join();
            }
            inferenceThread = null;
            inferenceHandler = null;
            synchronized (lock) {
                // Set after the join, when no frame is still running.
                inferenceRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processFrame() {
        // Copied on every pass, even in FREE; it is read from the TextureView on the inference
        // thread.
        Bitmap srcBitmap = textureView.getBitmap();
        try {
            // 空闲状态不处理
            if (state == State.FREE) {
                // A short sleep so the immediately re-posted task does not spin.
                Thread.sleep(2);
                return;
            }
            if (state == State.SERVER_VERIFICATION) {
                try {
                    // Called again each time; the check inside showLoadingView keeps a single
                    // overlay.
                    showLoadingView();
                    // 准备请求的数据
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // minFace, the frame before the mouth opens, is written first and maxFace
                    // second into one body; the value writeImage returns for the first image goes
                    // into the URL.
                    int firstImageLength = AssetUtils.writeImage(minFace.bitmap, stream);
                    AssetUtils.writeImage(maxFace.bitmap, stream);
                    byte[] dataByte = stream.toByteArray();

                    // serverUrl, serverPath and the first image's value are joined with slashes.
                    URL url = new URL(AppConfig.serverUrl + "/" + AppConfig.serverPath + "/" + firstImageLength);
                    // Also stored in the volatile field so stopInferenceThread can disconnect it.
                    HttpURLConnection conn = connection = (HttpURLConnection) url.openConnection();
                    //连接超时设置
                    conn.setConnectTimeout(2000);
                    // The read timeout of 10 seconds bounds the wait for the response; connecting
                    // is limited to 2 seconds above.
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    conn.setRequestProperty("Content-Length", String.valueOf(dataByte.length));
                    // 写入数据
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(dataByte);
                    outputStream.close();
                    // 检查是否请求成功
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        byte[] buff = new byte[1024];
                        int len = -1;
                        StringBuilder builder = new StringBuilder();
                        // Reads 1024-byte chunks until read returns -1.
                        while ((len = inputStream.read(buff)) != -1) {
                            builder.append(new String(buff, 0, len, "UTF-8"));
                        }
                        inputStream.close();
                        String response = builder.toString();

                        Log.d(TAG, "请求成功:" + response);

                        removeLoadingView();
                        // A 200 reply finishes with RESULT_OK and the raw response text as the
                        // message.
                        finishWithResult(FaceRecognitionLauncher.RESULT_OK, response);
                    } else {
                        Log.d(TAG, "请求失败");
                        removeLoadingView();
                        // Any other status shows a dialog: Retry returns to FIND_FACE, keeping
                        // faceList, minFace and maxFace as they are, and Cancel finishes with
                        // RESULT_NO_PERMISSION.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A second removal; the null check in removeLoadingView makes it a
                                // no-op if the first already ran.
                                FaceRecognitionActivity.this.removeLoadingView();
                                AlertDialog.Builder builder = new AlertDialog.Builder(FaceRecognitionActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle(AppStrings.translate("提示"));
                                builder.setMessage(AppStrings.translate("识别失败,是否重试"));
                                builder.setPositiveButton(AppStrings.translate("重试"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FaceRecognitionActivity.this.state = State.FIND_FACE;
                                    }
                                });
                                builder.setNegativeButton(AppStrings.translate("取消"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FaceRecognitionActivity.this.finishWithResult(FaceRecognitionLauncher.RESULT_NO_PERMISSION, "");
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d(TAG, "请求出错");
                    e.printStackTrace();
                    // The state stays FREE behind the dialog; Retry goes straight back to
                    // SERVER_VERIFICATION and resends the same minFace and maxFace.
                    state = State.FREE;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FaceRecognitionActivity.this.removeLoadingView();
                            AlertDialog.Builder builder = new AlertDialog.Builder(FaceRecognitionActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle(AppStrings.translate("提示"));
                            builder.setMessage(AppStrings.translate("请求失败,是否重试"));
                            builder.setPositiveButton(AppStrings.translate("重试"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FaceRecognitionActivity.this.state = State.SERVER_VERIFICATION;
                                }
                            });
                            builder.setNegativeButton(AppStrings.translate("取消"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FaceRecognitionActivity.this.finishWithResult(FaceRecognitionLauncher.RESULT_NO_PERMISSION, "");
                                }
                            });
                            builder.show();
                        }
                    });
                }
                // After either path the connection is dropped and cleared.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                // Later frames idle in FREE until a dialog button sets a new state or the result
                // finishes the activity.
                state = State.FREE;
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The scaled copy is used both for detection and for FaceData.
            Bitmap bitmap = AssetUtils.scaleBitmap(srcBitmap, 300);
            // 模型推理
            FaceDetection[] detections = DlibNative.detectFaces(bitmap);
            // 限制为每秒约30帧，处理过快时sleep
            long processing = System.currentTimeMillis() - currentTimeMillis;
            if (processing < 33) {
                Thread.sleep(33 - processing);
            }
            float score = 0;
            if (detections != null && detections.length > 0) {
                // 选取关键点完整且人脸框最宽的检测结果
                FaceDetection max = detections[0];
                for (FaceDetection detection : detections) {
                    Point[] landmarks = detection.keyPoints;
                    if (landmarks != null && landmarks.length == 29 && (max.keyPoints == null || max.keyPoints.length != 29
                            || detection.box.width() > max.box.width())) {
                        max = detection;
                    }
                }
                // 整个画面的短边截取
                int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
                FaceData faceData = new FaceData(bitmap, max, shortSide, shortSide);
                // Added before getLastStatus, so the status covers this frame.
                faceList.add(faceData);
                score = faceData.noseLength;
                // The recorded noseLength is shown as the debug score.
                FaceData.FaceStatus status = FaceListUtils.getLastStatus(faceList);
                if (status == FaceData.FaceStatus.OK) {
                    if (state == State.FIND_FACE) {
                        // 找人脸阶段
                        showHint(AppStrings.translate("请正对摄像头"));
                        // 需要稳定的人脸，且状态正常
                        boolean isFullFlag = FaceListUtils.hasEnoughOkFaces(faceList);
                        if (isFullFlag && faceData.isStatusOk()) {
                            minFace = faceData.clone();
                            maxFace = faceData.clone();
                            state = State.LIVE_DETECTION;
                        } else {
                            minFace = null;
                            maxFace = null;
                        }
                    } else if (state == State.LIVE_DETECTION) {
                        // 张嘴检测阶段
                        // 重新判定一下状态
                        status = faceData.status;
                        if (!faceData.isStatusOk()) {
                            // 如果特殊情况出现异常则显示特殊信息
                            showQualityHint(status);
                        } else {
                            // Filled from the current frame when absent.
                            if (minFace == null) {
                                minFace = faceData.clone();
                            }
                            if (maxFace == null) {
                                maxFace = faceData.clone();
                            }
                            // 记录最小值
                            if (minFace.noseLength > faceData.noseLength) {
                                minFace = faceData.clone();
                            }
                            // 记录最大值
                            if (maxFace.noseLength < faceData.noseLength) {
                                maxFace = faceData.clone();
                            }
                            // 人脸框宽度变化过大时重置
                            int deltaWidth = Math.abs(minFace.detection.box.width() - maxFace.detection.box.width());
                            if (deltaWidth > 20) {
                                // 重置人脸检测
                                minFace = faceData.clone();
                                maxFace = faceData.clone();
                                faceList.clear();
                            }
                            showHint(AppStrings.translate("请张张嘴"));

                            // Both thresholds must hold, e.g. a minimum of 3.5 and a maximum of 25
                            // pass, while 5 and 25 do not.
                            if (minFace.noseLength <= 4f && maxFace.noseLength > 22f) {
                                // On success the request is sent on the next pass through the
                                // SERVER_VERIFICATION branch.
                                boolean verification = FaceListUtils.hasConsistentNoseTrend(faceList, minFace, maxFace);
                                if (verification) {
                                    state = State.SERVER_VERIFICATION;
                                    showLoadingView();
                                } else {
                                    // 重置人脸检测
                                    minFace = faceData.clone();
                                    maxFace = faceData.clone();
                                    faceList.clear();
                                    faceList.add(minFace);
                                }
                            }
                        }
                    }
                } else {
                    showQualityHint(status);
                }
                // OK or NONE keeps a trimmed history; any other status resets to FIND_FACE and
                // discards all progress.
                if (status == FaceData.FaceStatus.OK || status == FaceData.FaceStatus.NONE) {
                    // 保存有效的数据
                    faceList = FaceListUtils.trimFaces(faceList);
                } else {
                    resetState();
                }
            } else {
                // No face in this frame resets the state machine.
                showHint(AppStrings.translate("请正对摄像头"));
                resetState();
            }

            // 调试模式下显示分数和关键点画面
            if (AppConfig.debugMode) {
                // debug信息
                float displayScore = score;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For example, a score of 12.3 shows as "score: 12.30".
                            scoreText.setText(String.format(Locale.US, "score: %.02f", displayScore));
                            // A null result hides the debug image; an empty array still shows the
                            // overlay bitmap.
                            if (detections == null) {
                                previewImage.setVisibility(View.INVISIBLE);
                            } else {
                                previewImage.setVisibility(View.VISIBLE);
                                Bitmap pointBitmap = AssetUtils.createOverlayBitmap(bitmap.getWidth(), bitmap.getHeight(), detections);
                                previewImage.setImageBitmap(pointBitmap);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showQualityHint(FaceData.FaceStatus status) {
        String hint;
        // Each quality status maps to its own hint, and any status not listed falls back to facing
        // the camera.
        if (status == FaceData.FaceStatus.OFF_CENTER_POINT) {
            hint = AppStrings.translate("请正对摄像头");
        } else if (status == FaceData.FaceStatus.TOO_LARGE) {
            hint = AppStrings.translate("请离远一点");
        } else if (status == FaceData.FaceStatus.TOO_SMALL) {
            hint = AppStrings.translate("请靠近一点");
        } else if (status == FaceData.FaceStatus.NO_KEY_POINTS) {
            hint = AppStrings.translate("人脸不清晰");
        } else {
            hint = AppStrings.translate("请正对摄像头");
        }
        showHint(hint);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the on-screen back button.
        handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        // Runs before the first frame so state and faceList are never null in processFrame.
        resetState();
        // Capture still starts in onResume, and openCamera catches SecurityException if the
        // permission is missing.
        if (!hasCameraPermission()) {
            requestCameraPermission();
        }
    }

    @Override
    public void onResume() {
        // Threads and camera start before super.onResume.
        startCapture();
        super.onResume();
    }

    @Override
    public void onStop() {
        // onPause has usually stopped everything already, and the cleared fields make this second
        // call do little.
        stopCapture();
        super.onStop();
    }

    @Override
    public void onPause() {
        stopCapture();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopCapture();
        // Removes the exact listener registered in initViews.
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Native resources are released only after stopCapture has joined the inference thread.
        DlibNative.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one requestCameraPermission uses.
        if (requestCode == 1) {
            if (!hasCameraPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When no rationale should be shown, the only choice offered is to finish with
                // RESULT_PERMISSION_DENIED.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FaceRecognitionActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(AppStrings.translate("无法启动相机"));
                    builder.setMessage(AppStrings.translate("请查看当前应用是否有访问相机的权限,或返回重试"));
                    builder.setPositiveButton(AppStrings.translate("我知道了"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FaceRecognitionActivity.this.finishWithResult(FaceRecognitionLauncher.RESULT_PERMISSION_DENIED, "");
                        }
                    });
                    builder.show();
                } else {
                    // Otherwise the user may ask for the permission again or cancel with
                    // RESULT_PERMISSION_DENIED.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FaceRecognitionActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(AppStrings.translate("提示"));
                        builder.setMessage(AppStrings.translate("请开启相机权限"));
                        builder.setPositiveButton(AppStrings.translate("去开启"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FaceRecognitionActivity.this.requestCameraPermission();
                            }
                        });
                        builder.setNegativeButton(AppStrings.translate("取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FaceRecognitionActivity.this.finishWithResult(FaceRecognitionLauncher.RESULT_PERMISSION_DENIED, "");
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * 开启图片捕获的 Session
     */
    private void createCaptureSession() {
        try {
            // Needs an available SurfaceTexture, previewSize from openCamera, and an open
            // cameraDevice.
            SurfaceTexture previewTexture = textureView.getSurfaceTexture();
            // The buffer matches the chosen preview size so the camera outputs at that resolution.
            previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            Surface previewSurface = new Surface(previewTexture);
            final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);

            // The JPEG reader holds up to 10 images and is registered as a session output, but the
            // preview request targets only previewSurface; frames for analysis come from
            // textureView.getBitmap.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.JPEG, 10);
            // A null handler delivers the state callbacks on the calling thread's looper.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Log.e(TAG, "onConfigureFailed ");
                        }

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The camera may have been closed while the session was configuring.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // Continuous autofocus and auto-exposure with auto flash are set
                                // on the same builder used for the preview.
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                                CaptureRequest previewRequest = requestBuilder.build();
                                // Capture callbacks run on the capture thread through
                                // captureHandler.
                                captureSession.setRepeatingRequest(previewRequest, new CaptureCallback(), captureHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "onConfigured exception ", e);
                            }
                        }
                    }, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, "创建捕获图片session异常 ", e);
        }
    }

    /**
     * Only logs capture failures and completed sequences; it keeps no state.
     */
    private static final class CaptureCallback extends CameraCaptureSession.CaptureCallback {

        @Override
        public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            // Logs the numeric failure reason from CaptureFailure.
            Log.d(FaceRecognitionActivity.getLogTag(), "onCaptureFailed = " + failure.getReason());
        }

        @Override
        public final void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public final void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            Log.d(FaceRecognitionActivity.getLogTag(), "onCaptureSequenceCompleted");
        }

    }
}
