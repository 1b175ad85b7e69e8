/*
 * Helpers for the face page's files and images. They copy an asset to a file path, pick a camera
 * output size, scale and JPEG-encode bitmaps, and draw detected faces on a transparent layer for
 * debugging.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {

    /**
     * 把 assets 中的文件复制到指定路径
     *
     * @return 是否成功
     */
    public static boolean copyAsset(Context context, String asset, String path) {
        // Try-with-resources closes both streams. On any IOException, including a missing asset,
        // the stack trace is printed and false is returned, and a partly written output file may
        // stay on disk.
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 选择不小于指定宽高的最小尺寸，都不满足时选最大的
     */
    public static Size chooseOptimalSize(Size[] sizes, int width, int height) {
        Size best = null;
        Size largest = null;
        for (Size size : sizes) {
            // Areas are computed as long, so large width-times-height products cannot overflow
            // int.
            long area = (long) size.getWidth() * size.getHeight();
            // Example: a 640x480 request against 1920x1080, 800x600 and 320x240. The first two
            // qualify, and 800x600 wins because its area is smaller. If none were at least
            // 640x480, the largest area would be chosen instead.
            if (size.getWidth() >= width && size.getHeight() >= height
                    && (best == null || area < (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
            if (largest == null || area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
        }
        // An empty array leaves both null, so null is returned. Among equal areas, the earlier
        // size is kept because the comparisons are strict.
        return best != null ? best : largest;
    }

    /**
     * 按宽度等比缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // The height keeps the aspect ratio. For example, a 1280x720 bitmap scaled to width 640
        // gives round(720 * 0.5) = 360.
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 以 JPEG 写入图片
     *
     * @return 写入的字节数
     */
    public static int writeImage(Bitmap bitmap, OutputStream stream) throws IOException {
        // The JPEG (quality 90) is buffered first so that its exact byte count can be returned
        // after it is copied to the stream.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        jpeg.writeTo(stream);
        return jpeg.size();
    }

    /**
     * 调试用：透明图层上画出人脸框和关键点
     */
    public static Bitmap createOverlayBitmap(int width, int height, FaceDetection[] detections) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the green outlines show when it
        // is laid over the preview.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (FaceDetection detection : detections) {
            canvas.drawRect(detection.box, paint);
            // Key points are optional, and a detection without them draws only its box.
            if (detection.keyPoints != null) {
                for (Point point : detection.keyPoints) {
                    canvas.drawCircle(point.x, point.y, 2, paint);
                }
            }
        }
        return bitmap;
    }

}
