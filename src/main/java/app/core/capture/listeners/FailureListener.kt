package app.core.capture.listeners

/** Told that a capture task failed. */
fun interface FailureListener {

    /** The task failed with [error]. */
    fun onFailed(error: Exception)
}
