/** Stand-in for Glide's RequestBuilder: options, listener and thumbnail of one load, then into(view). */
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/** Collects the settings of a load of one model; {@link #into} starts it. */
public class RequestBuilder<TranscodeType> {

    private final RequestManager manager;
    private final Object model;
    private final RequestOptions options = new RequestOptions();
    private RequestListener<TranscodeType> listener;
    private float thumbnailMultiplier;

    RequestBuilder(RequestManager manager, Object model) {
        this.manager = manager;
        this.model = model;
    }

    /** Adds the options that {@code requestOptions} sets; the given object is not changed. */
    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        options.apply(requestOptions);
        return this;
    }

    /** Sets the listener told when the load succeeds or fails. */
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.listener = requestListener;
        return this;
    }

    /** First shows a copy at {@code sizeMultiplier} (0 to 1) of the size, while the full image loads. */
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        if (sizeMultiplier < 0f || sizeMultiplier > 1f) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        this.thumbnailMultiplier = sizeMultiplier;
        return this;
    }

    /**
     * Starts the load into {@code view}, replacing any load already going into it. Without a
     * scaling option, the view's scale type chooses it. Must be called on the main thread.
     */
    @SuppressWarnings("unchecked")
    public Target<TranscodeType> into(ImageView view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
        if (view == null) {
            throw new NullPointerException("Argument must not be null");
        }
        RequestOptions requestOptions = new RequestOptions().apply(options);
        if (requestOptions.getScaleType() == null && view.getScaleType() != null) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    requestOptions.centerCrop();
                    break;
                case CENTER_INSIDE:
                    requestOptions.centerInside();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    requestOptions.fitCenter();
                    break;
                default:
                    break;
            }
        }
        ImageViewTarget target = new ImageViewTarget(view);
        ImageRequest request = new ImageRequest(manager, model, requestOptions,
                (RequestListener<Drawable>) (RequestListener<?>) listener, thumbnailMultiplier, view, target);
        request.begin();
        return (Target<TranscodeType>) (Target<?>) target;
    }
}
