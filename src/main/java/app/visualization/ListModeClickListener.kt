package app.visualization

import android.view.View
import app.chooser.controller.RecapControllerImpl
import app.settings.RecapController

class ListModeClickListener(val holder: MainFragmentHolder) : View.OnClickListener {
    public override fun onClick(view: View) {
        // Throws if no recap controller is set; the cast requires RecapControllerImpl.
        val controller = holder.fragment.recapController!!
        (controller as RecapControllerImpl).viewState = RecapController.RecapViewState.LIST
        // Cleared before notifyUpdateView so the refresh sees list mode with no displayed config.
        controller.displayedConfig = null
        controller.notifyUpdateView()
    }
}
