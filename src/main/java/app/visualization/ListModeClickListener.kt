package app.visualization

import android.view.View
import app.controller.recap.RecapControllerImpl
import app.settings.RecapController
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap

/** The recap panel's back-to-list button: shows the list of the recap of [holder] again. */
class ListModeClickListener(val holder: ToolRecap) : View.OnClickListener {
    public override fun onClick(view: View) {
        // Throws if no recap controller is set; the cast requires RecapControllerImpl.
        val controller = holder.recap!!
        (controller as RecapControllerImpl).viewState = RecapController.RecapViewState.LIST
        // Cleared before notifyUpdateView so the refresh sees list mode with no displayed config.
        controller.displayedConfig = null
        controller.notifyUpdateView()
    }
}
