package app.configurator.toolbox.managers

import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext.TutorialState
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener

/**
 * The user's tutorial over the configurator: its step is the [context]'s tutorial state, and the
 * screens ([screens]) are told of each change.
 */
class UserTutorial(private val context: ConfiguratorContext, private val screens: () -> List<Any>) {

    /** Opens the tutorial at its first step. */
    fun open() {
        context.tutorialState = TutorialState.FIRST_LOAD_FINISHED
        notifyScreens()
    }

    /** Closes the tutorial when it is open; true when it was. */
    fun close(): Boolean {
        if (context.tutorialState != TutorialState.FIRST_LOAD_FINISHED) return false
        context.tutorialState = TutorialState.FINISHED
        notifyScreens()
        return true
    }

    private fun notifyScreens() {
        screens().forEach { (it as? ConfiguratorContextualEventsListener)?.userTutorialChanged() }
    }
}
