/*
 * Expands an expandable panel's content when invoked as a function. It prepares the panel and
 * refreshes its layout, then sets the content height to wrap and starts expand-height and fade-in
 * animations.
 */
package app.settings

import android.view.ViewGroup
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.ViewAnimator

/** Animate Height. */
class ExpandHeightAction(
    @JvmField val owner: ExpandableViews.ExpandablePanel,
) : () -> Unit {
    override fun invoke() {
        ExpandableViews.ExpandablePanel.prepareExpand(owner)
        owner.refreshLayout()

        // wrap height
        owner.content().layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        ViewAnimator
            .of(
                owner.content(),
                AnimationStyle.EXPAND_HEIGHT,
            )
            .start()

        // The fade-in targets the same content view as the height animation.
        ViewAnimator
            .of(
                owner.content(),
                AnimationStyle.ALPHA_IN,
            )
            .start()
    }
}
