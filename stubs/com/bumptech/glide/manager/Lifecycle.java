/** Stand-in for Glide's Lifecycle: the life of the screen that a request manager's loads belong to. */
package com.bumptech.glide.manager;

/** Tells its listeners when the screen it follows is destroyed. */
public interface Lifecycle {

    /** Adds {@code listener}; it is called once, when the screen is destroyed. */
    void addListener(LifecycleListener listener);

    /** Removes {@code listener}. */
    void removeListener(LifecycleListener listener);
}
