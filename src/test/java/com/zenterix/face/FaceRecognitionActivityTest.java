/*
 * Drives FaceRecognitionActivity end to end under Robolectric with a fake front camera, frames
 * drawn into PNG files whose folder the camera.frames system property names, and a local
 * VerificationServer that AppConfig.serverUrl points at. Each test opens the screen through
 * FaceRecognitionLauncher.start from a plain host activity. It collects every result code and
 * message that the launcher's callback gets, then waits by pumping the main looper and sleeping
 * until a condition holds. The tests cover the mouth-opening success path, the position hints, an
 * unreachable or silent server, back press, a broken model file and a denied camera permission.
 */
package com.zenterix.face;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import common.AppConfig;
import server.VerificationServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private ActivityController<FaceRecognitionActivity> controller;
    private VerificationServer server;

    @Before
    public void addFrontCamera() throws Exception {
        // the screen lays itself out again after every layout: frames come only as await advances the clock
        ShadowChoreographer.setPaused(true);
        // Camera "1" is registered as front facing with a single 640x480 output size, so it is the
        // only camera the screen can pick.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", characteristics);
        // The screen's requests go to this server on whatever port it reports.
        server = new VerificationServer(0);
        AppConfig.serverUrl = "http://localhost:" + server.getPort();
    }

    @After
    public void stop() {
        // Clears the frame folder so a later test cannot read this test's frames; the screen is
        // stopped before the server so its threads end first.
        System.clearProperty("camera.frames");
        stopScreen();
        server.stop();
    }

    /** Ends the screen's camera and inference threads. */
    private void stopScreen() {
        // A null controller means no screen is open, so a second call does nothing.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Opens the screen as the app does, through FaceRecognitionLauncher.start. */
    private FaceRecognitionActivity start(boolean cameraGranted) {
        // Any earlier screen is closed first, which lets one test open the screen twice.
        stopScreen();
        // When cameraGranted is false, the permission is left as it stands, so the screen has to
        // ask for it.
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // The launcher starts the screen from this host; the screen is then built from the exact
        // intent the launcher recorded.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceRecognitionLauncher.start(host, (result, message) -> {
            codes.add(result);
            messages.add(message);
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Each round advances the main looper's clock by 20 ms, which also delivers the paused
     * choreographer's frames, then sleeps 20 ms of real time so the camera, inference and network
     * threads can progress. After 30 seconds, fail throws and ends the loop.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Writes camera frames of 300x300 with the 29 landmarks marked as the detector reads them:
     * landmark i in RGB(255, 8*i, 0). Each face is {centreX, radius, mouth opening, landmarks}.
     */
    private void frames(String name, int[]... faces) throws Exception {
        File folder = tmp.newFolder(name);
        for (int f = 0; f < faces.length; f++) {
            int cx = faces[f][0], cy = 150, r = faces[f][1], mouth = faces[f][2];
            // s scales the layout to the radius: r 72 gives s 1, so with cy 150 the eyes sit at
            // (cx-40, 120) and (cx+40, 120), the nose points at y 120 and 155, and the mouth
            // points at y 180 and 180 plus the mouth opening.
            float s = r / 72f;
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            int contour = 0;
            for (int i = 0; i < faces[f][3]; i++) {
                int x, y;
                if (i == 9 || i == 15) { // eyes
                    x = Math.round(cx + (i == 9 ? -40 : 40) * s);
                    y = Math.round(cy - 30 * s);
                } else if (i == 12 || i == 18) { // nose
                    x = cx;
                    y = Math.round(cy + (i == 12 ? -30 : 5) * s);
                } else if (i == 23 || i == 27) { // mouth
                    x = cx;
                    y = Math.round(cy + 30 * s) + (i == 27 ? mouth : 0);
                } else { // face contour
                    // Every index other than the six named ones is a contour point, spaced evenly
                    // on a circle of radius r and starting straight above the centre. With 29
                    // landmarks there are 23 such points, which is why the angle divides by 23;
                    // with 28 landmarks, point 27 is simply not drawn.
                    double angle = 2 * Math.PI * contour++ / 23;
                    x = (int) Math.round(cx + r * Math.sin(angle));
                    y = (int) Math.round(cy - r * Math.cos(angle));
                }
                // Each landmark is a 3x3 block in its own colour, with a green value of 8 times
                // its index, from 0 for point 0 to 224 for point 28.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        bitmap.setPixel(x + dx, y + dy, Color.rgb(255, 8 * i, 0));
                    }
                }
            }
            // Zero-padded names such as 000.png and 016.png keep the files sorted in frame order;
            // PNG is lossless, so the quality argument has no effect.
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%03d.png", f)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.setProperty("camera.frames", folder.getPath());
    }

    /** A centred face that keeps its mouth closed, then opens it over nine frames. */
    private void mouthOpening() throws Exception {
        int[][] faces = new int[17][];
        for (int f = 0; f < faces.length; f++) {
            // The mouth opening is 3 for frames 0 to 8, then grows by 3 a frame, to 6 at frame 9
            // and 27 at frame 16; the face stays centred with radius 72 and all 29 landmarks.
            faces[f] = new int[]{150, 72, Math.max(3, (f - 7) * 3), 29};
        }
        frames("mouth", faces);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text;
     * contentEquals lets styled text match too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the latest dialog is clicked, and it must be an AlertDialog; idling 100 ms runs
     * whatever the click posts to the main looper.
     */
    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void openingTheMouthSendsBothFramesAndHandsOnTheServersAnswer() throws Exception {
        mouthOpening();
        start(true);
        await("the result", () -> !codes.isEmpty());
        assertEquals(FaceRecognitionLauncher.RESULT_OK, (int) codes.get(0));
        // The message must name both frames, closed then open, each at 300x300 with its encoded
        // size in bytes.
        assertTrue(messages.get(0), messages.get(0).matches("closed 300x300 \\d+ bytes, open 300x300 \\d+ bytes"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aFaceOutOfPlaceShowsItsHint() throws Exception {
        // Radius 40 gives a face too small to pass. Each later frames call repoints camera.frames
        // while the screen keeps running, and the test waits for the next hint in turn: off centre
        // at x 230, too large at radius 135, then unclear with 28 landmarks.
        frames("small", new int[]{150, 40, 3, 29});
        FaceRecognitionActivity activity = start(true);
        View root = activity.getWindow().getDecorView();
        await("too small", () -> shows(root, "Please move closer"));
        ArrayList<View> hint = new ArrayList<>();
        root.findViewsWithText(hint, "Please move closer", View.FIND_VIEWS_WITH_TEXT);
        // At xxhdpi a dp is three pixels, so the 8dp hint must measure 24 px, within half a pixel.
        assertEquals(8 * 3f, ((TextView) hint.get(0)).getTextSize(), 0.5f); // 8dp at three pixels a dp
        frames("aside", new int[]{230, 60, 3, 29});
        await("off centre", () -> shows(root, "Please face the camera"));
        frames("large", new int[]{150, 135, 3, 29});
        await("too large", () -> shows(root, "Please move farther away"));
        frames("partial", new int[]{150, 72, 3, 28});
        await("too few landmarks", () -> shows(root, "Face is not clear"));
        // A hint alone never ends the screen, so no result has been reported.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void anUnreachableServerOffersRetryOrCancel() throws Exception {
        // With the server stopped before the screen opens, the request fails and the retry dialog
        // appears; its negative button reports RESULT_NO_PERMISSION.
        server.stop();
        mouthOpening();
        start(true);
        await("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Request failed, try again?"));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(FaceRecognitionLauncher.RESULT_NO_PERMISSION), codes);
    }

    @Test
    public void pausingDuringTheRequestAbortsItAndRetrySendsItAgain() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            // accept gives up after 20 ms, so the supplier returns false until a connection
            // arrives, which lets await poll it. The accepted connection is never answered, so the
            // screen's request hangs.
            silent.setSoTimeout(20);
            BooleanSupplier request = () -> {
                try {
                    return silent.accept() != null;
                } catch (IOException e) {
                    return false;
                }
            };
            AppConfig.serverUrl = "http://localhost:" + silent.getLocalPort();
            mouthOpening();
            start(true);
            await("the request", request);
            long started = System.currentTimeMillis();
            controller.pause();
            // pause has to return within 5 seconds while the request is still hanging.
            assertTrue(System.currentTimeMillis() - started < 5000);
            controller.resume();
            await("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // The positive button retries, and the test waits for a second connection to reach the
            // silent socket.
            click(DialogInterface.BUTTON_POSITIVE);
            await("the request sent again", request);
        }
    }

    @Test
    public void backPressEndsTheScreen() {
        start(true).onBackPressed();
        // Back press reports RESULT_NO_PERMISSION once the main looper has run what it posted.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(FaceRecognitionLauncher.RESULT_NO_PERMISSION), codes);
    }

    @Test
    public void aModelThatFailsToLoadCancels() throws Exception {
        // A directory in place of the cached model file makes loading fail, and the screen answers
        // RESULT_CANCELED.
        assertTrue(new File(app.getCacheDir(), "nose_mouth_30.dat").mkdirs());
        mouthOpening();
        start(true);
        await("the result", () -> !codes.isEmpty());
        assertEquals(List.of(FaceRecognitionLauncher.RESULT_CANCELED), codes);
    }

    @Test
    public void aModelThatFailsToCopyIsNotLoadedFromAnOlderFile() throws Exception {
        // An empty file sits at the cache path, and the context's assets are the system's, which
        // lack the app's model. init must return false rather than load the leftover file.
        assertTrue(new File(app.getCacheDir(), "nose_mouth_30.dat").createNewFile());
        Context withoutModel = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertFalse(DlibNative.init(withoutModel));
        DlibNative.release();
    }

    @Test
    public void aDeniedCameraEndsAsTheDialogSays() {
        // The first denial comes with no rationale to show, and the dialog's positive button ends
        // the screen. The second comes with a rationale, and its negative button ends it. Both
        // report RESULT_PERMISSION_DENIED.
        start(false).onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        start(false).onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(FaceRecognitionLauncher.RESULT_PERMISSION_DENIED, FaceRecognitionLauncher.RESULT_PERMISSION_DENIED), codes);
    }

}
