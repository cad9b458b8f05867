/*
 * Updates the top bar title text with an animated transition; the visible flag is ignored.
 */
package app.visualization

import android.view.ViewGroup
import androidx.transition.TransitionManager

internal class SetTitleTextAction(
    val owner: VisualizationTopBarView,
    val text: String
) : (Boolean) -> Unit {
    public override fun invoke(visible: Boolean) {
        val textView = owner.title
        // Equal text skips the transition, so an unchanged title does not animate.
        if (textView.text != text) {
            val parent = owner.title.parent as ViewGroup
            TransitionManager.beginDelayedTransition(
                parent,
                owner.textTransition
            )
            owner.title.text = text
        }
    }
}
