/*
 * Adapts a Runnable to a Kotlin no-argument function returning Unit.
 */
package app.configurator.menu

internal class RunnableAction(
    private val runnable: Runnable
) : Function0<Unit> {
    override fun invoke() = runnable.run()
}
