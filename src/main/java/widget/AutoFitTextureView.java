/*
 * A TextureView that takes the full width it is offered and, once setAspectRatio has been given
 * non-zero values, derives its height from that ratio.
 */
package widget;

import android.content.Context;
import android.view.TextureView;

/**
 * 按 setAspectRatio 设置的宽高比测量自身大小的 TextureView
 */
public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // The height uses integer division. For example, ratio width 3 and height 4 on a
            // 1080-wide spec gives 1080 * 4 / 3 = 1440. Until both values are non-zero, the spec's
            // own height is used.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }

}
