/** Stand-in for Glide's LifecycleListener: told when the screen that loads belong to goes away. */
package com.bumptech.glide.manager;

/** Listens to a {@link Lifecycle}. */
public interface LifecycleListener {

    /** The activity (or the application) the loads belong to was destroyed. */
    void onDestroy();
}
