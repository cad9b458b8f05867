/** Stand-in for Glide's RequestManager: starts loads and clears them, for one screen. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Builds loads; when its lifecycle ends, every load it started is cancelled and cleared. */
public class RequestManager implements LifecycleListener {

    /** The shared Glide instance. */
    protected final Glide glide;
    /** The lifecycle this manager follows. */
    protected final Lifecycle lifecycle;
    /** The manager's place among the fragments of its screen. */
    protected final RequestManagerTreeNode treeNode;
    /** The context the manager was made for. */
    protected final Context context;
    private final Set<ImageRequest> requests = Collections.newSetFromMap(new WeakHashMap<>());

    /** A manager whose loads end with {@code lifecycle}. */
    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.context = context;
        lifecycle.addListener(this);
    }

    /**
     * A load of {@code model}: a File, a drawable resource id (Integer), a String path or URL, a
     * Uri (file, content, android.resource, file:///android_asset/..., http or https), a byte
     * array, a Bitmap or a Drawable; or a model that a loader registered by the app's Glide module
     * turns into one of these.
     */
    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(this, model);
    }

    /** Cancels the load into {@code view}, if any, and shows its placeholder instead of its result. */
    public void clear(View view) {
        ImageRequest request = ImageRequest.forView(view);
        if (request != null) {
            request.clear();
        }
    }

    /** Clears every load this manager started: its screen is gone. */
    @Override
    public void onDestroy() {
        for (ImageRequest request : new ArrayList<>(requests)) {
            request.clear();
        }
        requests.clear();
        lifecycle.removeListener(this);
    }

    /** Remembers {@code request}, so that onDestroy clears it. */
    void track(ImageRequest request) {
        requests.add(request);
    }
}
