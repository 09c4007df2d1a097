package com.fenbetix.dekhbhai.controls;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenbetix.dekhbhai.R;

/**
 * Side menu that lies behind the activity's screen. Opening it shrinks the screen by the scale
 * value and slides it aside, so the menu shows; a touch on the shrunk screen closes it again.
 * Children: 0 the background, 1 the menu, 2 the activity's own screen.
 */
public class ResideMenu extends FrameLayout {

    private final View menu;
    private final LinearLayout leftMenu;
    private View content;
    private float scaleValue = 0.5f;
    private int disabledDirection = -1;
    private boolean opened;

    public ResideMenu(Activity activity) {
        super(activity);
        View background = new View(activity);
        background.setBackgroundColor(0xff5d4037);
        addView(background);
        menu = activity.getLayoutInflater().inflate(R.layout.residemenu, this, false);
        menu.setVisibility(GONE);
        addView(menu);
        leftMenu = menu.findViewById(R.id.layout_left_menu);
    }

    /**
     * Moves the activity's screen into this view, which takes its place in the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0);
    }

    public void setDirectionDisable(int direction) {
        disabledDirection = direction;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        leftMenu.addView(item);
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        if (direction == disabledDirection || opened) {
            return;
        }
        opened = true;
        menu.setVisibility(VISIBLE);
        content.animate().scaleX(scaleValue).scaleY(scaleValue).translationX(getWidth() * 0.5f).setDuration(250);
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        menu.setVisibility(GONE);
        content.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(250);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect shown = new Rect();
            content.getHitRect(shown);
            if (shown.contains((int) ev.getX(), (int) ev.getY())) {
                closeMenu();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
