package app.activities

import app.settings.BaseController
import app.settings.BaseController.ControllerInstanceKey

/**
 * A screen that keeps the controllers of its fragments: each fragment asks it for the controller
 * of its [ControllerInstanceKey], and each controller is bound to it while the screen lives.
 */
interface ActivityHost {

    /**
     * The controller of [key], made and bound to this host on first request; later requests give
     * the same one.
     */
    fun getController(key: ControllerInstanceKey): BaseController

    /**
     * Shows the help of the screen [helpId] over the screen, and remembers that it was shown.
     */
    fun displayHelp(helpId: String)

    /** Shows the error [message] on the screen. */
    fun showError(message: String)
}
