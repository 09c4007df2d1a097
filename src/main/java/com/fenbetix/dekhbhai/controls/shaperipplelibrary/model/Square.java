/*
 * Draws the ripple as a filled axis-aligned square whose half-side is the expanded radius. onSetup
 * creates the reused rectangle and must run before draw.
 */
package com.fenbetix.dekhbhai.controls.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square extends BaseShapeRipple {

    private Rect rect;

    @Override public void onSetup(Context context,Paint paint) {
        rect = new Rect();
    }

    @Override public void draw(Canvas canvas, int x, int y, float expandedRadius, int color,
                               int tintColor, Paint paint) {
        // Each edge is truncated separately, so x=100 with radius 10.5 gives left 89 and right
        // 110.
        rect.left = (int) (x - expandedRadius);
        rect.right = (int) (x + expandedRadius);
        rect.top = (int) (y - expandedRadius);
        rect.bottom = (int) (y + expandedRadius);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }

}
