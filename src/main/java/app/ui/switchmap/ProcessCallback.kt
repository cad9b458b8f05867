package app.ui.switchmap

/** A step of a sender's process, run once the steps before it are done. */
fun interface ProcessCallback {
    /** Runs the step. */
    fun onStep()
}
