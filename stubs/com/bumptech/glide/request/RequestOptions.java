/** Stand-in for Glide's RequestOptions: the options of a load that the app sets. */
package com.bumptech.glide.request;

import android.widget.ImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Options of a load. Each setter changes this object and returns it; options left unset keep
 * their defaults and do not override others in {@link #apply}.
 */
public class RequestOptions {

    private Float sizeMultiplier;
    private Boolean skipMemoryCache;
    private DiskCacheStrategy diskCacheStrategy;
    private Integer placeholderId;
    private Integer errorId;
    private ImageView.ScaleType scaleType;

    /** Options with every value unset. */
    public RequestOptions() {
    }

    /** Loads the image at {@code sizeMultiplier} (0 to 1) times the size of the target view. */
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        if (sizeMultiplier < 0f || sizeMultiplier > 1f) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    /** With true, the decoded image is neither taken from nor put in the memory cache. */
    public RequestOptions skipMemoryCache(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    /** Whether downloaded data is kept in the disk cache. */
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    /** Drawable resource shown while loading, and when cleared. */
    public RequestOptions placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    /** Drawable resource shown when the load fails. */
    public RequestOptions error(int resourceId) {
        this.errorId = resourceId;
        return this;
    }

    /** Scales the image to cover the target and crops what overflows, centred. */
    public RequestOptions centerCrop() {
        this.scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    /** Scales the image, up or down, to fit inside the target, keeping its aspect ratio. */
    public RequestOptions fitCenter() {
        this.scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    /** Scales the image down, never up, to fit inside the target. */
    public RequestOptions centerInside() {
        this.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        return this;
    }

    /** Copies into this object every option that {@code other} sets. */
    public RequestOptions apply(RequestOptions other) {
        if (other.sizeMultiplier != null) {
            sizeMultiplier = other.sizeMultiplier;
        }
        if (other.skipMemoryCache != null) {
            skipMemoryCache = other.skipMemoryCache;
        }
        if (other.diskCacheStrategy != null) {
            diskCacheStrategy = other.diskCacheStrategy;
        }
        if (other.placeholderId != null) {
            placeholderId = other.placeholderId;
        }
        if (other.errorId != null) {
            errorId = other.errorId;
        }
        if (other.scaleType != null) {
            scaleType = other.scaleType;
        }
        return this;
    }

    /** The size multiplier; 1 if unset. */
    public final float getSizeMultiplier() {
        return sizeMultiplier == null ? 1f : sizeMultiplier;
    }

    /** Whether the memory cache is used; true unless skipMemoryCache(true) was set. */
    public final boolean isMemoryCacheable() {
        return skipMemoryCache == null || !skipMemoryCache;
    }

    /** The disk cache strategy; AUTOMATIC if unset. */
    public final DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy == null ? DiskCacheStrategy.AUTOMATIC : diskCacheStrategy;
    }

    /** The placeholder resource, or 0 if unset. */
    public final int getPlaceholderId() {
        return placeholderId == null ? 0 : placeholderId;
    }

    /** The error resource, or 0 if unset. */
    public final int getErrorId() {
        return errorId == null ? 0 : errorId;
    }

    /** The scaling set by centerCrop, fitCenter or centerInside, or null if none was. */
    public final ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
