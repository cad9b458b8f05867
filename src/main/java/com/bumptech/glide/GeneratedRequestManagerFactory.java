/*
 * Implements the retriever's request-manager factory interface, so the managers it builds are the
 * app's own RequestManager subtype.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.sender.SenderRequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Always builds a new SenderRequestManager, passing all four arguments through unchanged.
 */
public final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @NonNull
    @Override
    public RequestManager build(@NonNull Glide context, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode targetTracker, @NonNull Context context1) {
        // The Glide instance is named context here and the Android Context is context1; keep this
        // order when changing SenderRequestManager's constructor.
        return new SenderRequestManager(context,lifecycle,targetTracker,context1);
    }
}
