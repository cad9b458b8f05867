/*
 * Reports a failed save task to the presenter's onCaptureError, passed through runWithHelper like
 * the other capture callbacks.
 */
package app.configuration.chooser

import app.core.capture.listeners.FailureListener

class CaptureFailedCallback(
    val outer: CaptureStartAction
) : FailureListener {

    override fun onFailed(error: Exception) {
        outer.outer.outer.outer.presenter.runWithHelper {
            outer.outer.outer.outer.presenter.onCaptureError(error)
        }
    }
}
