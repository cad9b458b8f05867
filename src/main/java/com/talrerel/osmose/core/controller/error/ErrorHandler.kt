package com.talrerel.osmose.core.controller.error

import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError

/**
 * Receives the errors to tell the user about.
 */
interface ErrorHandler {
    /** Tells the user about [error]. */
    fun onError(error: TalrerelError)
}
