/** Part of the Glide stand-in: puts a load's drawables on an ImageView. */
package com.bumptech.glide;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.request.target.Target;
import java.lang.ref.WeakReference;

/** Sets each drawable on the view, and starts it if it is animated. Keeps the view weakly. */
final class ImageViewTarget implements Target<Drawable> {

    private final WeakReference<ImageView> view;

    ImageViewTarget(ImageView view) {
        this.view = new WeakReference<>(view);
    }

    ImageView getView() {
        return view.get();
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        show(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        show(errorDrawable);
    }

    @Override
    public void onResourceReady(Drawable resource) {
        show(resource);
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        show(placeholder);
    }

    private void show(Drawable drawable) {
        ImageView imageView = view.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
