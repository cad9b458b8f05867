/*
 * Posted task that reapplies the owner's loading visibility, animated or not.
 */
package ui.views.support

internal class ShowLoadingRunnable(
    private val owner: LoadingView,
    private val animate: Boolean
) : Runnable {
    override fun run() {
        owner.updateVisibility(animate)
    }
}
