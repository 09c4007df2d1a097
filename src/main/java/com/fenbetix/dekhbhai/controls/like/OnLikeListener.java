package com.fenbetix.dekhbhai.controls.like;

/**
 * Told when a LikeButton is tapped on or off.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
