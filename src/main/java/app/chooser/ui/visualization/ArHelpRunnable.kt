package app.chooser.ui.visualization

import android.content.Context
import android.view.LayoutInflater
import app.sender.ViewAnimator
import app.visualization.ArDialogController
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.AnimationStyle

/**
 * Shows, in the overlay of [dialogs], the help of the AR's loading (how to film the room), in
 * place of the loading dialog.
 */
class ArHelpRunnable(private val dialogs: ArDialogController, private val context: Context) : Runnable {
    override fun run() {
        val container = dialogs.overlayBinding.container ?: return
        if (container.findViewById<android.view.View>(R.id.fragment_visualization_help_ar_loadingimage) == null) {
            LayoutInflater.from(context).inflate(R.layout.fragment_visualization_help_ar_loading, container, true)
        }
        ViewAnimator.of(container, AnimationStyle.ALPHA_IN).start()
    }
}
