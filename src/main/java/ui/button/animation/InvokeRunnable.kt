/*
 * Adapts a Kotlin function to Runnable by running the action on run.
 */
package ui.button.animation

class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
