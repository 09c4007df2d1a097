/*
 * Checks two controls by drawing and placing them under Robolectric's native graphics:
 * ShapeRipple's frames as time passes and for each shape, and where a popup lands beside its
 * anchor. The ripple's time is Robolectric's clock, which moves only as the main looper is idled.
 */
package com.fenbetix.dekhbhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenbetix.dekhbhai.controls.FileCardpopup;
import com.fenbetix.dekhbhai.controls.RelativePopupWindow;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.ShapeRipple;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.BaseShapeRipple;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.Circle;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.Image;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.Square;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.Star;
import com.fenbetix.dekhbhai.controls.shaperipplelibrary.model.Triangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    /**
     * The view is laid out at 100x100, so its centre is (50, 50) and a ripple's full radius is 50.
     */
    private static Bitmap frame(ShapeRipple ripple) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ripple.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void ripplesExpandAndFadeInEachShape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShapeRipple ripple = new ShapeRipple(activity, null);
        ripple.layout(0, 0, 100, 100);
        // setRippleDuration also restarts the clock; with single ripple on, one 3000 ms ripple
        // runs at a time and the interval plays no part.
        ripple.setRippleDuration(3000);
        ripple.setRippleInterval(1);
        ripple.setEnableSingleRipple(true);
        // At 1500 ms the fraction is 0.5: radius 25 and alpha 127, so (92, 50), 42 px out, is
        // still clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Bitmap half = frame(ripple);
        assertTrue(Color.alpha(half.getPixel(50, 50)) > 100);
        assertEquals(0, Color.alpha(half.getPixel(92, 50)));
        // At 2800 ms the fraction is about 0.93: radius about 46.7 now reaches (92, 50), and alpha
        // falls to 17.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Bitmap late = frame(ripple);
        assertTrue(Color.alpha(late.getPixel(92, 50)) > 0);
        assertTrue(Color.alpha(late.getPixel(50, 50)) < Color.alpha(half.getPixel(50, 50)));

        // At 4500 ms the first ripple is over and the next is 1500 ms old, so each shape is drawn
        // at radius 25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        for (BaseShapeRipple shape : new BaseShapeRipple[]{new Square(), new Star(), new Triangle(), new Image(R.mipmap.ic_default)}) {
            ripple.setRippleShape(shape);
            Bitmap drawn = frame(ripple);
            assertTrue(Color.alpha(drawn.getPixel(50, 52)) > 0);
            // The corner (2, 2) is about 68 px from the centre, beyond radius 25 for any shape.
            assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
        }
        ripple.setRippleShape(new Circle());
    }

    @Test
    public void fileCardShowsAgainstItsAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(50, 40);
        at.leftMargin = 100;
        at.topMargin = 200;
        root.addView(anchor, at);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        int[] anchorAt = new int[2];
        anchor.getLocationInWindow(anchorAt);

        FileCardpopup card = new FileCardpopup(activity);
        // BELOW sets the vertical offset to the anchor's height, 40; ALIGN_LEFT is 3, the same
        // code as ALIGN_TOP, giving offset 0; then 10 and 20 are added.
        card.showOnAnchor(anchor, RelativePopupWindow.BELOW, RelativePopupWindow.ALIGN_LEFT, 10, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.isShowing());
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) card.getContentView().getRootView().getLayoutParams();
        assertEquals(anchorAt[0] + 10, placed.x);
        assertEquals(anchorAt[1] + 40 + 20, placed.y);
    }
}
