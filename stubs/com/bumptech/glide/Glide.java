/** Stand-in for Glide: with(...) gives the request manager of a screen; loads run on a small thread pool. */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.manager.ActivityLifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.module.GlideModule;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Entry point: {@code Glide.with(screen).load(model).into(imageView)}. */
public class Glide {

    private static final RequestManagerTreeNode NO_TREE = new RequestManagerTreeNode() {
    };
    private static Glide glide;
    private static final Map<Activity, RequestManager> ACTIVITY_MANAGERS = new WeakHashMap<>();
    private static RequestManager applicationManager;
    private static Context applicationManagerContext;

    /** Runs the loads. */
    final ExecutorService executor;
    /** Brings results back to the main thread. */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The model loaders the app's modules register. */
    final Registry registry = new Registry();
    /** Decoded images, by model, size and scaling; an eighth of the heap at most. */
    final LruCache<String, Bitmap> memoryCache;

    /** Creates the thread pool and memory cache; {@code context} is not kept. */
    protected Glide(Context context) {
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "glide-source-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        memoryCache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }
        };
    }

    /**
     * The shared instance, created on first use with the components of the modules that the
     * manifest's application names in meta-data of value "GlideModule".
     */
    static synchronized Glide get(Context context) {
        if (glide == null) {
            Glide created = new Glide(context);
            Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            try {
                Bundle metaData = application.getPackageManager().getApplicationInfo(
                        application.getPackageName(), PackageManager.GET_META_DATA).metaData;
                for (String name : metaData == null ? Collections.<String>emptySet() : metaData.keySet()) {
                    if ("GlideModule".equals(metaData.get(name))) {
                        ((GlideModule) Class.forName(name).getDeclaredConstructor().newInstance())
                                .registerComponents(application, created, created.registry);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Unable to read the Glide modules of the manifest", e);
            }
            glide = created;
        }
        return glide;
    }

    /** The request manager of the activity {@code context} belongs to, or of the application. */
    public static RequestManager with(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return with((Activity) current);
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (Glide.class) {
            if (applicationManager == null || applicationManagerContext != application) {
                applicationManager = new RequestManager(get(application), new ActivityLifecycle(null), NO_TREE, application);
                applicationManagerContext = application;
            }
            return applicationManager;
        }
    }

    /** The request manager of {@code activity}; its loads are cleared when the activity is destroyed. */
    public static RequestManager with(Activity activity) {
        if (activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
        synchronized (Glide.class) {
            RequestManager manager = ACTIVITY_MANAGERS.get(activity);
            if (manager == null) {
                ActivityLifecycle lifecycle = new ActivityLifecycle(activity);
                manager = new RequestManager(get(activity), lifecycle, NO_TREE, activity);
                ACTIVITY_MANAGERS.put(activity, manager);
                lifecycle.addListener(() -> {
                    synchronized (Glide.class) {
                        ACTIVITY_MANAGERS.remove(activity);
                    }
                });
            }
            return manager;
        }
    }

    /** The request manager of the activity {@code fragment} is attached to. */
    public static RequestManager with(Fragment fragment) {
        if (fragment.getContext() == null) {
            throw new IllegalArgumentException(
                    "You cannot start a load on a fragment before it is attached or after it is destroyed");
        }
        return fragment.getActivity() != null ? with(fragment.getActivity()) : with(fragment.getContext());
    }
}
