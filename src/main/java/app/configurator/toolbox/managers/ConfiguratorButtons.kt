package app.configurator.toolbox.managers

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener

/**
 * The configurator's buttons, as the toolboxes see them: shown, hidden while a toolbox covers
 * them, or forced on screen. The screens are [screens], the configurator's listeners.
 */
class ConfiguratorButtons(private val screens: () -> List<Any>) {

    /** Whether the buttons are shown, hidden, or shown whatever opens. */
    var state: State = State.DISPLAYED

    /** Shows the buttons on the screens, at once when [now]. */
    fun display(now: Boolean) {
        screens().forEach { (it as? ConfiguratorButtonsListener)?.displayButtons(now) }
    }

    /** Hides the buttons: the screens' toolbars give way to the toolbox. */
    fun hide() {
        screens().forEach { (it as? VisualizationMainFragment)?.updateToolbarVisibility() }
    }

    /** The states of the buttons. */
    enum class State { DISPLAYED, HIDDEN, FORCE_DISPLAYED }
}
