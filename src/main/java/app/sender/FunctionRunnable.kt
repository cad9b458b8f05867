package app.sender

/** Runnable that invokes a function. */
internal class FunctionRunnable(private val action: () -> Any) :
    Runnable {
    override fun run() {
        // The action's return value is discarded.
        action.invoke()
    }
}
