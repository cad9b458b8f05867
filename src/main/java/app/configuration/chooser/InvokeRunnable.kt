/*
 * Adapts a Kotlin lambda to Runnable, ignoring the lambda's result.
 */
package app.configuration.chooser

class InvokeRunnable(val block: () -> Any) : Runnable {
    override fun run() {
        block()
    }
}
