package core.errors

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError

/**
 * A message describing an error for the user, built from a throwable by [mapper].
 */
class ErrorMessage(
    /** Text of the message: the throwable's message, or its class name when it has none. */
    var message: String,
    /** The error the message describes. */
    val cause: Throwable,
) {

    /** Replaces the text of the message with [text]. */
    fun setText(text: String) {
        message = text
    }

    /** Details added to the message, in the order they were added. */
    private val details = ArrayList<String>()

    /** Shows this message. */
    val display: Display = Display()

    /**
     * Adds [detail] to the message, for example the ids of the items the error concerns. The
     * message's [error], display and report give it after the message's text.
     */
    fun addDetail(detail: String) {
        details.add(detail)
    }

    /** The error this message describes, with the text of the message and its details. */
    val error: TalrerelError
        get() = Error()

    /** The message's text, then each detail on its own line. */
    private fun fullText(): String = (listOf(message) + details).joinToString("\n")

    /** The error of the message: its text is the message's, with its details. */
    private inner class Error : TalrerelError(cause) {
        override val message: String
            get() = fullText()
    }

    /**
     * Shows the message. There is no screen at hand where errors are mapped, so the message goes
     * to the log, with the stack trace of its cause.
     */
    inner class Display {
        /**
         * Writes the message and its cause at error level.
         */
        fun show() {
            Log.e(TAG, fullText(), cause)
        }
    }

    /** Whether a message is on the screen. */
    enum class DisplayState {
        /** Shown to the user. */
        DISPLAYED,

        /** Not shown, or hidden again. */
        HIDDEN,
    }

    /** Reports this message's error. */
    val reporter: Reporter = Reporter()

    /**
     * Reports the error: it goes to the log and is recorded as a non-fatal error for the crash
     * reports.
     */
    inner class Reporter {
        /**
         * Writes the message and its cause at error level and records the cause.
         */
        fun report() {
            Log.e(TAG, fullText(), cause)
            FirebaseCrashlytics.getInstance().recordException(cause)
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

        /** The message describing [throwable], built by [mapper]. */
        fun fromThrowable(throwable: Throwable): ErrorMessage = mapper.map(throwable)

        /** The message of [throwable], a failed move of the scene's furniture: the error on an element. */
        fun fromTransformError(throwable: Throwable): ErrorMessage =
            ErrorMessage(Model.instance().text(Strings.ERROR_ON_ELEMENT), throwable)
    }
}
