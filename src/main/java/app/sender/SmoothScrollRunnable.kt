/*
 * When run and shouldScroll returns true, it scrolls the RecyclerView to position, either animated
 * with the item snapped to the start or instantly with a 50-pixel offset, then calls onScrolled.
 */
package app.sender

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** Runnable that scrolls a RecyclerView to a position. */
internal class SmoothScrollRunnable(
    private val shouldScroll: () -> Boolean,
    private val smooth: Boolean,
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val onScrolled: (() -> Unit)?
) : Runnable {
    override fun run() {
        if (shouldScroll.invoke()) {
            if (smooth) {
                // SNAP_TO_START on both axes aligns the target item with the list's top or left
                // edge.
                val smoothScroller: RecyclerView.SmoothScroller =
                    object : LinearSmoothScroller(recyclerView.context) {
                        override fun getVerticalSnapPreference(): Int {
                            return SNAP_TO_START
                        }

                        override fun getHorizontalSnapPreference(): Int {
                            return SNAP_TO_START
                        }
                    }
                smoothScroller.targetPosition = position
                // This path accepts any layout manager but throws if none is set, while the
                // instant path needs a LinearLayoutManager.
                recyclerView.layoutManager!!.startSmoothScroll(smoothScroller)
            } else {
                (recyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, 50)
            }
            // This runs right after the scroll starts, not when an animated scroll finishes.
            onScrolled?.invoke()
        }
    }
}
