package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.util.AnimationDirection

/** Told when a navigation of items [I] goes to [newItem]. */
interface NavigationListener<I> {
    /** The navigation went to [newItem], forwards or backwards as [direction] says. */
    fun onNavigationChanged(newItem: I, direction: AnimationDirection?)
}
