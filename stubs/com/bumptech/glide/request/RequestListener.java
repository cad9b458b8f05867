/** Stand-in for Glide's RequestListener: told when a load ends. */
package com.bumptech.glide.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/** Called on the main thread when a load fails or succeeds. */
public interface RequestListener<R> {

    /**
     * The load of {@code model} failed with {@code e}. Returns true if the listener handled it, in
     * which case the error drawable is not put on the target.
     */
    boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource);

    /**
     * The load of {@code model} gave {@code resource}, taken from {@code dataSource}. Returns true
     * if the listener handled it, in which case the resource is not put on the target.
     */
    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource,
            boolean isFirstResource);
}
