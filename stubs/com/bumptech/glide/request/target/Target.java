/** Stand-in for Glide's Target: what a load puts its placeholder, result or error drawable into. */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

/** Receives the drawables of one load. */
public interface Target<R> {

    /** The load started; shows {@code placeholder} (may be null). */
    void onLoadStarted(Drawable placeholder);

    /** The load failed; shows {@code errorDrawable} (may be null). */
    void onLoadFailed(Drawable errorDrawable);

    /** The load (or its thumbnail) finished with {@code resource}. */
    void onResourceReady(R resource);

    /** The load was cleared; shows {@code placeholder} (may be null) instead of the result. */
    void onLoadCleared(Drawable placeholder);
}
