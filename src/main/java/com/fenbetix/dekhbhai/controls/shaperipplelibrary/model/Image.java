/*
 * Draws the ripple as a bitmap stretched into a square around (x, y), faded by the alpha byte of
 * the ripple colour. onSetup must run before draw, because it creates the reused rectangle and
 * decodes the bitmap that draw uses.
 */
package com.fenbetix.dekhbhai.controls.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image extends BaseShapeRipple {

    private Rect rect;
    private final int bitmapResource;
    private Bitmap bitmap;

    /**
     * Creates a new image with the specified bitmap resource.
     *
     * @param bitmapResource to show as image
     */
    public Image(int bitmapResource) {
        this.bitmapResource = bitmapResource;
    }

    @Override
    public void onSetup(Context context, Paint paint) {
        rect = new Rect();
        bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);
    }

    @Override
    public void draw(Canvas canvas, int x, int y, float expandedRadius, int color, int tintColor,
                     Paint paint) {
        int radius = (int) expandedRadius;
        // Takes the top byte of the ARGB colour as opacity, and ignores the tint colour. For
        // example, 0x80FF0000 gives 128, so the image draws about half transparent.
        int alpha = (color >> 24) & 0xFF;
        paint.setAlpha(alpha);
        // The radius is truncated first, so 10.7 at (50, 50) gives a 20-pixel square from 40 to
        // 60, and the null source rectangle scales the whole bitmap into it.
        rect.set(x - radius, y - radius, x + radius, y + radius);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }

}
