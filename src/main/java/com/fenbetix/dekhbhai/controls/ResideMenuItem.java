/*
 * Builds one side-menu row in code: inflates the residemenu_item layout into this padded,
 * vertically centred row, loads the icon through the shared image loader and fills both text
 * lines.
 */
package com.fenbetix.dekhbhai.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetix.dekhbhai.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One entry of the side menu: an icon, the title and a second line under it.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title, String photoSetId, DisplayImageOptions options) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12 dp to pixels; at density 2 this is 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
        ImageLoader.getInstance().displayImage("drawable://" + icon, (ImageView) findViewById(R.id.iv_icon), options);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_subtitle)).setText(photoSetId);
    }
}
