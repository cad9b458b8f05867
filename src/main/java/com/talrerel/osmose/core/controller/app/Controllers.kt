package com.talrerel.osmose.core.controller.app

import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController

/** The application's controllers that outlive its screens. */
object Controllers {

    /** The configurator. */
    @JvmStatic
    fun configurator(): ConfiguratorController = ConfiguratorControllerImpl.instance
}
