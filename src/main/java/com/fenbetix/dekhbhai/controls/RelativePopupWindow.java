package com.fenbetix.dekhbhai.controls;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow placed against an anchor view: vertically and horizontally by one of the codes
 * below, then moved by x and y pixels.
 */
public class RelativePopupWindow extends PopupWindow {

    public static final int CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    public void showOnAnchor(@NonNull View anchor, int vertPos, int horizPos, int x, int y) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int left = location[0] + place(horizPos, anchor.getWidth(), width);
        int top = location[1] + place(vertPos, anchor.getHeight(), height);
        showAtLocation(anchor, Gravity.NO_GRAVITY, left + x, top + y);
    }

    /**
     * Offset of the popup from the anchor's start along one axis: before it, after it, sharing
     * its start or its end edge, or centred on it.
     */
    private static int place(int position, int anchorSize, int popupSize) {
        switch (position) {
            case ABOVE:
                return -popupSize;
            case BELOW:
                return anchorSize;
            case ALIGN_TOP:
                return 0;
            case ALIGN_BOTTOM:
                return anchorSize - popupSize;
            default:
                return (anchorSize - popupSize) / 2;
        }
    }
}
