package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the camera's preview on a TextureView, on top of Robolectric's: while the system
 * property camera.frames names a folder of PNG files, the view is available with a SurfaceTexture
 * and getBitmap() returns those files in name order, the last one repeated; a new folder name
 * starts over. Without the property Robolectric's own behaviour stands.
 */
@Implements(TextureView.class)
public class ShadowCameraTextureView extends ShadowTextureView {

    @RealObject
    private TextureView realObject;

    private SurfaceTexture surfaceTexture;
    private String folder;
    private File[] files;
    private int next;

    @Implementation
    protected boolean isAvailable() {
        return System.getProperty("camera.frames") != null || reflector(TextureViewReflector.class, realObject).isAvailable();
    }

    @Implementation
    protected synchronized SurfaceTexture getSurfaceTexture() {
        if (System.getProperty("camera.frames") == null) {
            return reflector(TextureViewReflector.class, realObject).getSurfaceTexture();
        }
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(false);
        }
        return surfaceTexture;
    }

    @Implementation
    protected synchronized Bitmap getBitmap() {
        String frames = System.getProperty("camera.frames");
        if (frames == null) {
            return reflector(TextureViewReflector.class, realObject).getBitmap();
        }
        if (!frames.equals(folder)) {
            folder = frames;
            files = new File(frames).listFiles((dir, name) -> name.endsWith(".png"));
            if (files != null) {
                Arrays.sort(files);
            }
            next = 0;
        }
        if (files == null || files.length == 0) {
            return null;
        }
        File frame = files[Math.min(next, files.length - 1)];
        next++;
        return BitmapFactory.decodeFile(frame.getPath());
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        boolean isAvailable();

        @Direct
        SurfaceTexture getSurfaceTexture();

        @Direct
        Bitmap getBitmap();
    }

}
