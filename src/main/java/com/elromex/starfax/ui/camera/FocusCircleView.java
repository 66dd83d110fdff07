/*
 * Surface view that draws a centered translucent circle with a white outline. After startPulse it
 * also tints the whole view black, fading the alpha from 0 up to 150 and back. Each animation
 * frame invalidates the view, so onDraw reads the current alpha.
 */
package com.elromex.starfax.ui.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

public class FocusCircleView extends SurfaceView {

    private Paint strokePaint, fillPaint;
    private float radius;
    private ValueAnimator pulseAnimator;

    public FocusCircleView(Context context) {
        super(context);
        // SurfaceView skips onDraw by default; this makes the circle and tint draw.
        setWillNotDraw(false);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x24000000);
        fillPaint.setStyle(Paint.Style.FILL);
        pulseAnimator = new ValueAnimator();
        pulseAnimator.setDuration(150);
        // One reverse repeat plays 0 to 150, then 150 to 0, 300 ms in total.
        pulseAnimator.setRepeatCount(1);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setIntValues(0, 150);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void setCircleStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        postInvalidate();
    }

    public void setCircleRadius(float radius) {
        this.radius = radius;
        postInvalidate();
    }

    public void startPulse() {
        // Cancelling first makes a pulse that is already running restart from 0.
        pulseAnimator.cancel();
        pulseAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tint is drawn only while the animator runs, including its reverse half.
        if (pulseAnimator.isStarted()) {
            canvas.drawColor(Color.argb((int) pulseAnimator.getAnimatedValue(), 0, 0, 0));
        }
        float x = getWidth() / 2f,
                y = getHeight() / 2f;
        canvas.drawCircle(x, y, radius, fillPaint);
        canvas.drawCircle(x, y, radius, strokePaint);
    }
}
