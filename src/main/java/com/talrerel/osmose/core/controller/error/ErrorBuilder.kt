package com.talrerel.osmose.core.controller.error

import android.util.Log

/**
 * Builds the [TalrerelError] describing a throwable, for the places that have no screen to show
 * it on.
 */
class ErrorBuilder private constructor(throwable: Throwable) {

    /** The error built. */
    val error: TalrerelError = TalrerelError(throwable)

    /**
     * An error to tell about: its [throwable] and a [message] for the user, the throwable's own
     * message or, when it has none, its class name.
     */
    open class TalrerelError(val throwable: Throwable) {

        /** The text of the error. */
        open val message: String
            get() = throwable.message ?: throwable.javaClass.simpleName

        /**
         * Shows the error. This one has no screen at hand, so it writes the message and the stack
         * trace to the log.
         */
        open fun display() {
            Log.e(TAG, message, throwable)
        }
    }

    companion object {
        private const val TAG = "TalrerelError"

        /** The builder of the error describing [throwable]. */
        @JvmStatic
        fun from(throwable: Throwable): ErrorBuilder = ErrorBuilder(throwable)
    }
}
