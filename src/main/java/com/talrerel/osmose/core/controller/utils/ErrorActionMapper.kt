package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.controller.exceptions.ExceptionUtils
import com.talrerel.osmose.core.controller.exceptions.HttpException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

/**
 * Decides what a download does with an error: stop, stay silent, skip the file, or try again.
 */
object ErrorActionMapper {

    /** What to do with an error. */
    enum class Action {
        /** Stop and report the error. */
        ERROR,

        /** Stop without a report: the work was cancelled or interrupted. */
        SILENCE,

        /** Skip the file, marked as failed, and go on with the others. */
        LOG_AND_CONTINUE,

        /** As [LOG_AND_CONTINUE], the failed file being kept for the debug report too. */
        DEBUG_LOG_AND_CONTINUE,

        /** Try again: the error may not happen on the next try. */
        RETRY,
    }

    /**
     * The action chosen for an error ([first], which the caller may change) and the error it is
     * about, unwrapped ([second]).
     */
    class Result(var first: Action, val second: Throwable)

    /**
     * Whether a file missing on the server goes to the debug report, as the application wants in
     * its data-validation mode.
     */
    @JvmStatic
    var isDebugLogEnabled: Boolean = false

    /**
     * The action for [throwable], unwrapped first. Cancellations and interruptions are silent. For
     * a file download ([isFileDownload]), a file missing on the server is skipped, and a network
     * error is tried again while [attempts] is not negative (-1 asks for no retry). Anything else
     * is an error.
     */
    @JvmStatic
    fun map(throwable: Throwable, isFileDownload: Boolean, attempts: Int): Result {
        val error = ExceptionUtils.unwrap(throwable)
        val action = when {
            error is InterruptedException ||
                error is CancellationException ||
                (error is InterruptedIOException && error !is SocketTimeoutException) -> Action.SILENCE
            !isFileDownload -> Action.ERROR
            error is FileNotFoundException || (error is HttpException && (error.code == 404 || error.code == 410)) ->
                if (isDebugLogEnabled) Action.DEBUG_LOG_AND_CONTINUE else Action.LOG_AND_CONTINUE
            error is IOException && attempts >= 0 -> Action.RETRY
            else -> Action.ERROR
        }
        return Result(action, error)
    }
}
