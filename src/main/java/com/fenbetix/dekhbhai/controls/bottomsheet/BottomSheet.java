/*
 * A title-less Dialog whose window is pinned to the bottom edge at full width and the content's
 * own height; the Builder holds the context and view and applies these window settings in create.
 */
package com.fenbetix.dekhbhai.controls.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that holds a view along the bottom of the screen.
 */
public class BottomSheet extends Dialog {

    public BottomSheet(Context context) {
        super(context);
        // requestWindowFeature must come before content is set, which is why it sits here, ahead
        // of create's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public BottomSheet create() {
            BottomSheet sheet = new BottomSheet(context);
            sheet.setContentView(view);
            Window window = sheet.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return sheet;
        }
    }
}
