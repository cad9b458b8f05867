package com.talrerel.osmose.core.controller.listeners

import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/** Told of the points of information and configuration of the 3D scene. */
interface ConfiguratorPoiListener {

    /** Shows the point of information [poii] that the user tapped. */
    fun showPoii(poii: PointOfInformation)

    /** Hides the point of information shown. */
    fun hidePoii()

    /** The points of information are shown in the scene or not ([enabled]). */
    fun onPointOfInformationEnabled(enabled: Boolean)

    /** The points of configuration are shown in the scene or not ([enabled]). */
    fun onPointOfConfigurationEnabled(enabled: Boolean)
}
