package app.analytics.events

import app.configuration.chooser.ConfiguratorControllerImpl
import app.sdk.render.ProjectRenderer
import app.visualization.Engine3d

/** The configurator's display: its renderer (the 3D engine) and the messages shown over it. */
object ConfiguratorDisplay : ProjectRenderer by Engine3d {

    /** Shows the error [message] on the configurator's screen. */
    fun show(message: String) {
        ConfiguratorControllerImpl.instance.showError(message, null)
    }
}
