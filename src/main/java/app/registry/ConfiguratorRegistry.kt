package app.registry

import app.chooser.controller.VisualizationControllerImpl
import java.util.concurrent.atomic.AtomicReference

/**
 * Where the configurator's screen controller of the current screen registers, so that the
 * configurator's core (its renderer, its dialogs) reaches the screen that shows it.
 */
object ConfiguratorRegistry {

    /** The registrations. */
    @JvmField
    val holder = AtomicReference(Registry())

    /** The registered controllers. */
    class Registry {
        /** The configurator's screen controller of the current screen, or null. */
        @Volatile
        internal var configurator: VisualizationControllerImpl? = null
    }
}
