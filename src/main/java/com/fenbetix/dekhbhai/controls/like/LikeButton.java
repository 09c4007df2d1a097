/*
 * An ImageView that is its own click listener: each tap flips liked, swaps the heart drawable,
 * then calls liked or unLiked on the listener if one is set. setLiked alone changes the look
 * without calling the listener.
 */
package com.fenbetix.dekhbhai.controls.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenbetix.dekhbhai.R;

/**
 * A heart that a tap turns on or off, telling its OnLikeListener.
 */
public class LikeButton extends ImageView implements View.OnClickListener {

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
        setOnClickListener(this);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageResource(liked ? R.drawable.heart_on : R.drawable.heart_off);
    }

    @Override
    public void onClick(View v) {
        // The state flips before the check below, so the listener hears the new state.
        setLiked(!liked);
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
    }
}
