/*
 * Shows the popup_card layout in a popup sized to its content, which takes focus and closes on an
 * outside touch. On Lollipop and later, the default window animation is turned off. After the
 * popup is shown against an anchor, its content expands with a circular reveal centred on the
 * middle of that anchor.
 */
package com.fenbetix.dekhbhai.controls;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import com.fenbetix.dekhbhai.R;

public class FileCardpopup extends RelativePopupWindow {


    public FileCardpopup(Context context) {
        super();
        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_card, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero removes the window animation, so the reveal is the only entry effect.
            setAnimationStyle(0);
        }
    }

    @Override
    public void showOnAnchor(@NonNull View anchor, int vertPos, int horizPos, int x, int y) {
        super.showOnAnchor(anchor, vertPos, horizPos, x, y);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularReveal(anchor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularReveal(@NonNull final View anchor) {
        final View contentView = getContentView();
        // The work is posted so it runs once the window is laid out, when screen positions and
        // sizes are valid.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                int[] onScreenLocation = new int[2];
                contentView.getLocationOnScreen(location);
                anchor.getLocationOnScreen(onScreenLocation);
                // The popup's screen origin is subtracted to put the anchor's centre in the
                // content view's own coordinates; for example, an anchor at x 300 with width 100
                // and a popup at x 200 give a centreX of 150.
                final int centerX = onScreenLocation[0] - location[0] + (anchor.getWidth() / 2);
                final int centerY = onScreenLocation[1] - location[1] + (anchor.getHeight() / 2);
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The radius reaches the farthest corner; for example, a centre of (150, 40) in a
                // 400 by 200 view gives hypot(250, 160), about 296.8.
                float radius = (float) Math.hypot(Math.max(centerX, contentView.getMeasuredWidth() - centerX),
                        Math.max(centerY, contentView.getMeasuredHeight() - centerY));

                // Any failure in creating or starting the animation is logged, and the popup stays
                // shown without the reveal.
                try {
                    Animator circularReveal = ViewAnimationUtils.createCircularReveal(contentView, centerX, centerY, 0, radius);
                    circularReveal.setDuration(500);
                    circularReveal.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
