package com.talrerel.osmose.core.controller.exceptions

/**
 * Tells that a failed download will start again by itself: [remainingSeconds] before the next
 * try, or, with [isTimeout], that the retries stopped and [cause] is the last error.
 */
class AutomaticRetryException(message: String, cause: Throwable? = null) : Exception(message, cause) {

    /** Seconds left before the download starts again. */
    var remainingSeconds: Int = 0

    /** Whether the retries gave up, their time being over. */
    var isTimeout: Boolean = false
}
