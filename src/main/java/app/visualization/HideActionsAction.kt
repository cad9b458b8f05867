package app.visualization

import android.view.View
import app.sender.AnimationType
import app.sender.ViewAnimator

class HideActionsAction(val holder: VisualizationMainFragmentView.ActionsPanel, val actions: View) : () -> Unit {
    public override fun invoke() {
        ViewAnimator.of(actions, AnimationType.TO_THE_BOTTOM).start()
        // Undoes the close button arming done when the panel opened.
        VisualizationMainFragmentView.ActionsPanel.getCloseButton(holder).setOnClickListener(null)
        VisualizationMainFragmentView.ActionsPanel.getCloseButton(holder).isClickable = false
        // Back presses are no longer routed to the hidden panel.
        VisualizationMainFragmentView.ActionsPanel.setBackPressedHandle(holder, null)
    }
}
