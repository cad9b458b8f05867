package core.tools.interfaces

/** An action taking no argument, such as what a dialog's cancel does. */
fun interface Action0 {
    /** Runs the action. */
    fun call()
}
