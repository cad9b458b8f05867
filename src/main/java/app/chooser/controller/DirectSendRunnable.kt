/*
 * Runs a direct send by storing the items on the presenter's sender controller, creating a
 * DIRECT_SEND process step from the sender version and executing it. One callback clears the
 * presenter's pending data. The other creates projects from the same items, passing the version's
 * addToProjects flag.
 */
package app.chooser.controller

import app.ui.switchmap.ProcessCallback
import app.ui.switchmap.SenderControllerImpl
import app.ui.switchmap.SenderControllerImpl.ProcessManagers.DIRECT_SEND
import io.reactivex.rxjava3.functions.Action

internal class DirectSendRunnable internal constructor(
    /** Parameters holder. */
    private val params: SendParams
) : Action {

    override fun run() {
        // The cast throws ClassCastException if the presenter's controller is not a
        // SenderControllerImpl.
        val controller = params.presenter.controller as SenderControllerImpl
        controller.currentData = params.items
        val action = controller
            .processManager(DIRECT_SEND)
            .create(params.senderVersion,
                ProcessCallback {
                    clearPendingData(
                        params.presenter
                    )
                },
                ProcessCallback {
                    params.presenter.createProjects(
                        params.items,
                        params.senderVersion.addToProjects
                    )
                })
        controller.executeProcessStep(action, DIRECT_SEND)
    }
}
