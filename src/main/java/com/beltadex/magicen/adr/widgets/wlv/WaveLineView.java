/*
 * Draws three sine waves across the view and animates them by advancing a shared phase on each
 * frame while running is set. startAnim and stopAnim only flip the flag and request a draw. onDraw
 * schedules the next frame itself, so the loop ends at the first draw after running turns false,
 * and that draw renders flat lines.
 */
package com.beltadex.magicen.adr.widgets.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.beltadex.magicen.adr.R;

/**
 * A wave line that moves while recording (startAnim) and lies flat once stopped (stopAnim).
 */
public class WaveLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private float phase;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag keeps onDraw from scheduling further frames for a view that is no
        // longer attached.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float mid = getHeight() / 2f;
        // Three waves of different height and speed; the amplitude fades out towards both ends.
        for (int k = 1; k <= 3; k++) {
            // Wave k swings 0.8/k of half the height: in a 100 px tall view that is 40, 20 and
            // about 13.3 px; with running false every wave is flat.
            float amp = running ? mid * 0.8f / k : 0;
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                float t = (float) x / w;
                // sin(pi*t) is 0 at both ends and 1 in the middle, which pins every wave to the
                // midline at the edges.
                float fade = (float) Math.sin(Math.PI * t);
                // Wave k fits k+1 periods across the width and moves k times as fast as the phase.
                float y = mid + amp * fade * (float) Math.sin(2 * Math.PI * (t * (k + 1)) + phase * k);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // Each later wave is fainter: alpha 255, 127 and 85.
            paint.setAlpha(255 / k);
            canvas.drawPath(path, paint);
        }
        if (running) {
            phase += 0.15f;
            postInvalidateOnAnimation();
        }
    }
}
