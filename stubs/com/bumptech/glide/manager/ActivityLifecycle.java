/** Part of the Glide stand-in: the Lifecycle of one activity, or of the whole application. */
package com.bumptech.glide.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows {@code activity} through the application's activity callbacks and calls its listeners
 * when it is destroyed. Without an activity it stands for the application, which is never
 * destroyed, so its listeners are never called.
 */
public final class ActivityLifecycle implements Lifecycle, Application.ActivityLifecycleCallbacks {

    private final Activity activity;
    private final List<LifecycleListener> listeners = new ArrayList<>();

    /** The lifecycle of {@code activity}, or of the application if it is null or not attached. */
    public ActivityLifecycle(Activity activity) {
        Application application = activity == null ? null : activity.getApplication();
        this.activity = application == null ? null : activity;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** Adds {@code listener}. */
    @Override
    public synchronized void addListener(LifecycleListener listener) {
        if (activity != null) {
            listeners.add(listener);
        }
    }

    /** Removes {@code listener}. */
    @Override
    public synchronized void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener when the followed activity is destroyed, then stops following it. */
    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed != activity) {
            return;
        }
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        List<LifecycleListener> toCall;
        synchronized (this) {
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (LifecycleListener listener : toCall) {
            listener.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        // Only destruction matters here.
    }

    @Override
    public void onActivityStarted(Activity a) {
        // Only destruction matters here.
    }

    @Override
    public void onActivityResumed(Activity a) {
        // Only destruction matters here.
    }

    @Override
    public void onActivityPaused(Activity a) {
        // Only destruction matters here.
    }

    @Override
    public void onActivityStopped(Activity a) {
        // Only destruction matters here.
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        // Only destruction matters here.
    }
}
