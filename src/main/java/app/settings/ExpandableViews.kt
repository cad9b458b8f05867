package app.settings

import android.view.View

/** Views that fold and unfold a part of themselves. */
object ExpandableViews {

    /**
     * A panel of [root] whose [content] unfolds (see [ExpandHeightAction]); [onFocusLost] runs
     * when the panel loses the focus (see [FocusChangeHandler]).
     */
    class ExpandablePanel(private val root: View, private val content: View) {

        /** What to do when the panel loses the focus. */
        var onFocusLost: (() -> Unit)? = null

        /** The part of the panel that folds and unfolds. */
        fun content(): View = content

        /** Lays the panel out again, its content's size changed. */
        fun refreshLayout() {
            root.requestLayout()
        }

        companion object {
            /** Readies [panel]'s content to unfold: transparent, so that it fades in as it unfolds. */
            @JvmStatic
            fun prepareExpand(panel: ExpandablePanel) {
                panel.content.alpha = 0f
            }
        }
    }
}
