package app.visualization

import android.view.View
import app.core.provider.CoreHolder
import app.core.state.AppCore
import app.configurator.toolbox.target.ConfiguratorUI

object NoToolboxClickListener : View.OnClickListener {
    /**
     * Any click sets the UI state to NO_TOOLBOX.
     */
    public override fun onClick(view: View) {
        (CoreHolder.get() as AppCore).uiStateHolder.set(ConfiguratorUI.Toolbox.NO_TOOLBOX)
    }
}
