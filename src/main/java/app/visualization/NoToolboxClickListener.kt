/*
 * Click listener that tells the configurator UI to show no toolbox, through the shared
 * configurator controller instance.
 */
package app.visualization

import android.view.View
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.toolbox.target.ConfiguratorUI

object NoToolboxClickListener : View.OnClickListener {
    public override fun onClick(view: View) {
        ConfiguratorControllerImpl.instance.ui.displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
    }
}
