package core.errors

import android.util.Log

/**
 * A message describing an error for the user, built from a throwable by [mapper].
 */
class ErrorMessage private constructor(
    /** Text of the message: the throwable's message, or its class name when it has none. */
    val message: String,
    /** The error the message describes. */
    val cause: Throwable,
) {

    /** Shows this message. */
    val display: Display = Display()

    /**
     * Shows the message. There is no screen at hand where errors are mapped, so the message goes
     * to the log, with the stack trace of its cause.
     */
    inner class Display {
        /**
         * Writes the message and its cause at error level.
         */
        fun show() {
            Log.e(TAG, message, cause)
        }
    }

    /**
     * Turns throwables into messages.
     */
    class Mapper internal constructor() {
        /**
         * Builds the message describing [throwable].
         */
        fun map(throwable: Throwable): ErrorMessage =
            ErrorMessage(throwable.message ?: throwable.javaClass.simpleName, throwable)
    }

    companion object {
        private const val TAG = "ErrorMessage"

        /** The shared mapper. */
        val mapper: Mapper = Mapper()
    }
}
