package com.fenbetix.dekhbhai.controls.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape that ShapeRipple draws for each ripple.
 */
public abstract class BaseShapeRipple {

    /**
     * Called once when the shape is set on a ShapeRipple, before any draw.
     */
    public abstract void onSetup(Context context, Paint paint);

    /**
     * Draws the shape centred on (x, y) and expandedRadius wide in each direction.
     */
    public abstract void draw(Canvas canvas, int x, int y, float expandedRadius, int color, int tintColor, Paint paint);
}
