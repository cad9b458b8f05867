package app.tools.interfaces

/** Told once a project state has been validated and handed to the configurator. */
fun interface StateListener {
    /** The state was handed over, or its validation failed. */
    fun call()
}
