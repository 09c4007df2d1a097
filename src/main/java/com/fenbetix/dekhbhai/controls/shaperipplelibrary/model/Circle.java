/*
 * Draws the ripple as a filled circle of the expanded radius centred on (x, y), using the caller's
 * paint with its colour replaced, so onSetup has nothing to prepare.
 */
package com.fenbetix.dekhbhai.controls.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShapeRipple {

    @Override public void draw(Canvas canvas, int x, int y, float expandedRadius, int color,
                               int tintColor, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(x, y, expandedRadius, paint);
    }

    @Override public void onSetup(Context context,Paint paint) {

    }

}
