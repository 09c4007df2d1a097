/*
 * Draws the ripple as a filled isosceles triangle, apex above (x, y) and base below, in a path
 * that onSetup creates and each draw clears.
 */
package com.fenbetix.dekhbhai.controls.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Defines a triangle ripple shape
 *
 */
public class Triangle extends BaseShapeRipple {

    private Path path;

    @Override public void onSetup(Context context,Paint paint) {
        path = new Path();
    }

    @Override public void draw(Canvas canvas, int x, int y, float expandedRadius, int color,
                               int tintColor, Paint paint) {
        int radius = (int) expandedRadius;
        // The radius is truncated first. With radius 10 at (50, 50), the apex is (50, 40) and the
        // base corners are (40, 60) and (60, 60).
        path.moveTo(x, y - radius);
        path.lineTo(x - radius, y + radius);
        path.lineTo(x + radius, y + radius);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        path.reset();
    }

}
