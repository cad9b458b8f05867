package ui.views.support

import android.view.View
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.AnimationStyle
import ui.recycler.selection.SelectableAdapter

/** Manages the visibility of a simple loading view.
 *
 */
internal class LoadingView(val view: View) {
    /**
     * Holds the requested state. The view changes only when a posted update runs, and that update
     * reads this flag at run time.
     */
    private var displayed = false

    /** Start the loading state if the [SelectableAdapter] is empty.
     *
     * @param adapter the [SelectableAdapter] to check.
     */
    fun startLoadingOn(adapter: SelectableAdapter<*>, animate: Boolean = true) {
        // An adapter that already holds data has content to show, so no loader appears.
        if (adapter.dataCount() != 0) {
            return
        }

        /* Post if previously hidden. */
        val shouldPost = !displayed
        displayed = true
        // Only the change from hidden to displayed posts an update; repeated calls while displayed
        // do nothing.
        if (shouldPost) {
            view.post(object : Runnable {
                override fun run() {
                    updateVisibility(animate)
                }
            })
        }
    }

    /** Start the loading state (force display regardless the adapter or anything else).
     */
    fun startLoading(animate: Boolean = true) {
        /* Post if previously hidden. */
        val shouldPost = !displayed
        displayed = true
        if (shouldPost) {
            view.post(ShowLoadingRunnable(this, animate))
        }
    }

    /** End the loading state, and display the content.
     */
    fun endLoading() {
        /* Post with delay if previously displayed. */
        val shouldPost = displayed
        displayed = false
        if (shouldPost) {
            // During the 150 ms delay, a new start can set displayed back to true. The late update
            // then reads true and fades the loader in.
            view.postDelayed(object : Runnable {
                override fun run() {
                    updateVisibility(true)
                }
            }, 150)
        }
    }

    /**
     * Uses the current value of displayed rather than the value at posting time, so the latest
     * state always wins.
     */
    fun updateVisibility(animate: Boolean) {
        val loadingAnimationBuilder: ViewAnimator = ViewAnimator.of(
            view,
            if (displayed) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT
        )
        loadingAnimationBuilder.type = if (animate) AnimationType.ANIMATE else AnimationType.INSTANT
        loadingAnimationBuilder.start()
    }
}
