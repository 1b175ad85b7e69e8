/*
 * A view of fixed size that draws a left-pointing chevron and forwards clicks to the listener set
 * through setOnButtonClickListener.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * 返回按钮：画一个返回箭头，点击时通知监听器
 */
public class BackButtonView extends View {

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BackButtonView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke scales with the given width, so a 90 px wide button gets a 6 px line.
        paint.setStrokeWidth(width / 15f);
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        // Each call replaces the view's click listener. Passing null leads to a
        // NullPointerException only when the button is clicked.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The two strokes meet at 35% of the width and half the height. They start from points at
        // 60% of the width, at a quarter and three quarters of the height, which forms a "<".
        canvas.drawLine(w * 0.6f, h * 0.25f, w * 0.35f, h * 0.5f, paint);
        canvas.drawLine(w * 0.35f, h * 0.5f, w * 0.6f, h * 0.75f, paint);
    }

}
