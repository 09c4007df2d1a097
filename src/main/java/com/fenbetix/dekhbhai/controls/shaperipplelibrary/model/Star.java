/*
 * Draws the ripple as a filled five-pointed star in a reused path, spanning x-0.5r to x+0.5r
 * around (x, y). onSetup creates that path and must run before draw.
 */
package com.fenbetix.dekhbhai.controls.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Star extends BaseShapeRipple {

    private Path path;

    @Override public void onSetup(Context context,Paint paint) {
        path = new Path();
    }

    @Override public void draw(Canvas canvas, int x, int y, float expandedRadius, int color,
                               int tintColor, Paint paint) {
        float top = y - expandedRadius;
        float left = x - expandedRadius;
        // Points are fractions of the radius measured from the box's top-left corner, visited in
        // star order so the edges cross. With radius 100 the top point lands at (x, y-50).
        path.moveTo(left + 0.50f * expandedRadius, top + 0.84f * expandedRadius);
        path.lineTo(left + 1.50f * expandedRadius, top + 0.84f * expandedRadius);
        path.lineTo(left + 0.68f * expandedRadius, top + 1.45f * expandedRadius);
        path.lineTo(left + 1.00f * expandedRadius, top + 0.50f * expandedRadius);
        path.lineTo(left + 1.32f * expandedRadius, top + 1.45f * expandedRadius);
        path.lineTo(left + 0.50f * expandedRadius, top + 0.84f * expandedRadius);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Clearing the path after drawing lets the next call start empty instead of adding a
        // second star to this one.
        path.reset();
    }

}
