/*
 * On click, slides the actions view in vertically from the side and routes closing to the given
 * callback.
 */
package app.visualization

import com.talrerel.osmose.android.util.AnimationStyle
import android.view.View
import app.sender.ViewAnimator

class ActionsClickListener(
    val holder: VisualizationMainFragmentView.CenterView,
    val actions: View,
    val onClick: () -> Unit
) : View.OnClickListener {
    public override fun onClick(view: View) {
        ViewAnimator.of(actions, AnimationStyle.FROM_SIDE_VERTICAL).start()
        holder.closeButton.setOnClickListener { onClick() }
        // Back press then runs the same callback as the close button.
        holder.backPressedHandle = onClick
    }
}
