package app.configuration.chooser

import app.configurator.parts.PartsRemovalMachine
import app.core.events.ProcessingEvent
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext

/**
 * The configurator's context, which its helpers work on: its state, the selection, the scene's
 * loading, and the events dispatched to it. [ConfiguratorControllerImpl] is the one context.
 */
interface AppContext {

    /** The configurator's state: the project shown, the 3D mode... */
    val session: ConfiguratorContext

    /** The selection of the configurations shown. */
    val selection: Selection

    /** Whether the scene is loading its products or has loaded them. */
    val loadState: PartsRemovalMachine.LoadState

    /** The state of the screen that shows the configurator. */
    val displayedState: DisplayedState

    /** Dispatches [event] to the configurator. */
    fun dispatch(event: ProcessingEvent)

    /** The selection mode. */
    class Selection {
        /** Whether several configurations may be selected at once. */
        var isMultiSelectionEnabled: Boolean = false
    }

    /** The state of the screen that shows the configurator. */
    class DisplayedState {
        @Volatile
        private var destroyed = false

        /** Whether the screen was destroyed. */
        fun isDestroyed(): Boolean = destroyed

        /** Records that the screen was destroyed, or made again. */
        fun setDestroyed(destroyed: Boolean) {
            this.destroyed = destroyed
        }
    }

    companion object {
        /** The configurator's context. */
        @JvmStatic
        fun instance(): AppContext = ConfiguratorControllerImpl.instance
    }
}
