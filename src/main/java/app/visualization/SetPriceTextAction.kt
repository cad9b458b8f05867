/*
 * Updates the top bar price text with an animated transition; the visible flag is ignored.
 */
package app.visualization

import android.view.ViewGroup
import androidx.transition.TransitionManager

internal class SetPriceTextAction(
    val owner: VisualizationTopBarView,
    val text: String
) : (Boolean) -> Unit {
    public override fun invoke(visible: Boolean) {
        val textView = owner.price
        // Equal text skips the transition, so an unchanged price does not animate.
        if (textView.text != text) {
            val parent = owner.price.parent as ViewGroup
            TransitionManager.beginDelayedTransition(
                parent,
                owner.textTransition
            )
            owner.price.text = text
        }
    }
}
