package app.visualization

import android.view.View
import app.sender.AnimationType
import app.sender.ViewAnimator

class ActionsClickListener(
    val holder: VisualizationMainFragmentView.ActionsPanel,
    val actions: View,
    val onClick: () -> Unit
) : View.OnClickListener {
    public override fun onClick(view: View) {
        // Slides the panel in, then arms the close button with the same callback.
        ViewAnimator.of(actions, AnimationType.FROM_SIDE_VERTICAL).start()
        VisualizationMainFragmentView.ActionsPanel.getCloseButton(holder).setOnClickListener { onClick() }
        // Kept on the panel as well as wired to the close button.
        holder.pendingClick = onClick
    }
}
