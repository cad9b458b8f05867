package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import java.util.WeakHashMap

/** The views found so far in each chooser's view holder, by id. */
private val viewCaches = WeakHashMap<Chooser_Container.ViewHolder, SparseArray<View>>()

/**
 * The view of id [id] in this holder's root, looked up once and then kept for the holder, as the
 * synthetic view cache does; null when the root holds no view of that id.
 */
internal fun Chooser_Container.ViewHolder.findCachedViewById(@IdRes id: Int): View? {
    val cache = viewCaches.getOrPut(this) { SparseArray() }
    return cache[id] ?: findViewById(id)?.also { cache.put(id, it) }
}
