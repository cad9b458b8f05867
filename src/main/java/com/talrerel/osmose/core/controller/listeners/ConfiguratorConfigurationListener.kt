package com.talrerel.osmose.core.controller.listeners

import app.project.state.ConfiguratorState
import com.talrerel.osmose.core.model.objects.server.Accessory

/** Told of the accessories chosen in the part chooser, whose shades may then be chosen. */
interface ConfiguratorConfigurationListener {

    /** [accessory] was chosen: the shades offered are now its own. */
    fun updateShadesForAccessory(accessory: Accessory)

    /** [accessory] was chosen, and its shades should show at once. */
    fun displayShadesForAccessory(accessory: Accessory)

    /** [accessory] was removed from the configuration [configurationInstanceId]. */
    fun onAccessoryRemoved(configurationInstanceId: Long, accessory: Accessory)

    /** The loading of a chosen item into the scene went as far as [newProgress]. */
    fun onItemLoadingStateChanged(newProgress: ConfiguratorState.ItemLoadingProgress)
}
