package com.talrerel.osmose.android.activities

import app.analytics.events.ControllerApp

/**
 * Tells a fragment's refresh which parts of its content to show again.
 */
object RefreshHelper {

    /**
     * Whether [refreshable] is to be shown again by a refresh naming [refreshables]: when they
     * name it, or, when they name nothing, [whenNone] (a refresh of everything).
     */
    @JvmStatic
    fun shouldRefresh(
        refreshable: ControllerApp.Refreshable?,
        whenNone: Boolean = true,
        vararg refreshables: ControllerApp.Refreshable,
    ): Boolean = if (refreshables.isEmpty()) whenNone else refreshable in refreshables
}
