/*
 * Hides the actions view downward and detaches the close button and back handle, undoing what the
 * actions click listener set up.
 */
package app.visualization

import com.talrerel.osmose.android.util.AnimationStyle
import android.view.View
import app.sender.ViewAnimator

class HideActionsAction(val holder: VisualizationMainFragmentView.CenterView, val actions: View) : () -> Unit {
    public override fun invoke() {
        ViewAnimator.of(actions, AnimationStyle.TO_THE_BOTTOM).start()
        holder.closeButton.setOnClickListener(null)
        holder.closeButton.isClickable = false
        holder.backPressedHandle = null
    }
}
