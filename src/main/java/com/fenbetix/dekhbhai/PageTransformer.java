package com.fenbetix.dekhbhai;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation of the preview pager. ZOOM_OUT shrinks and fades the pages beside the current one.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    public static final int ZOOM_OUT = 7;
    private final int type;

    public PageTransformer(int type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        if (type != ZOOM_OUT || position < -1 || position > 1) {
            return;
        }
        float scale = 1 - 0.15f * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - 0.5f * Math.abs(position));
    }
}
