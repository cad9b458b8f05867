/** Stand-in for Glide's RequestManagerRetriever: only its factory interface, which the app implements. */
package com.bumptech.glide.manager;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Glide's RequestManagerRetriever. */
public final class RequestManagerRetriever {

    private RequestManagerRetriever() {
    }

    /** Glide's RequestManagerFactory: builds the request manager of a screen. */
    public interface RequestManagerFactory {

        /** A request manager for {@code glide}, ending with {@code lifecycle}. */
        RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context);
    }
}
