package com.fenbetix.dekhbhai.controls.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.BaseShapeRipple;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.Circle;

/**
 * Ripples that grow from the centre of the view to its edge and fade as they grow. Each ripple
 * takes the ripple duration; a new one starts every ripple interval (in seconds), or, as a single
 * ripple, only when the last one has ended.
 */
public class ShapeRipple extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseShapeRipple rippleShape;
    private int rippleColor = 0xffffa500;
    private int rippleDuration = 1500;
    private float rippleInterval = 0.5f;
    private boolean enableSingleRipple;
    private long startTime = SystemClock.uptimeMillis();

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRippleShape(new Circle());
    }

    public void setRippleShape(BaseShapeRipple rippleShape) {
        this.rippleShape = rippleShape;
        rippleShape.onSetup(getContext(), paint);
        invalidate();
    }

    public void setRippleDuration(int rippleDuration) {
        this.rippleDuration = rippleDuration;
        startTime = SystemClock.uptimeMillis();
    }

    public void setRippleInterval(float rippleInterval) {
        this.rippleInterval = rippleInterval;
    }

    public void setEnableSingleRipple(boolean enableSingleRipple) {
        this.enableSingleRipple = enableSingleRipple;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        float maxRadius = Math.min(x, y);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        long interval = enableSingleRipple ? rippleDuration : Math.max(1, (long) (rippleInterval * 1000));
        // Ripple k started k intervals before the newest one, as long as it has not ended.
        for (long age = elapsed % interval; age < Math.min(elapsed + 1, rippleDuration); age += interval) {
            float fraction = (float) age / rippleDuration;
            int alpha = (int) ((1 - fraction) * 255);
            int color = (alpha << 24) | (rippleColor & 0xffffff);
            rippleShape.draw(canvas, x, y, maxRadius * fraction, color, rippleColor, paint);
        }
        postInvalidateOnAnimation();
    }
}
