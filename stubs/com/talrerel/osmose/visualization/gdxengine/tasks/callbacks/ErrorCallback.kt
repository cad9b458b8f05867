/** Stand-in for the 3D engine's ErrorCallback: how a scene task reports its failure to the app. */
package com.talrerel.osmose.visualization.gdxengine.tasks.callbacks

/** Told when a scene task fails. */
interface ErrorCallback {
    /** The task failed with [exception]. */
    fun onError(exception: Exception)
}
