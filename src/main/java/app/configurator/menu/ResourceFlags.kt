package app.configurator.menu

import android.view.View

/**
 * The display state of one configurator button: whether it is to be shown and enabled, whether
 * it was ever shown, and its view once made.
 */
class ResourceFlags(
    /** The button. */
    val button: ButtonsManager.Buttons,
) {
    /** Whether the button was shown once. */
    var displayedOnce = false

    /** Whether the button is to be shown. */
    var isVisible = true
        private set

    /** Whether the button is enabled. */
    var isEnabled = true

    /** The button's view, once made. */
    var view: View? = null

    /** Shows the button or not. */
    fun setVisible(visible: Boolean) {
        isVisible = visible
    }
}
