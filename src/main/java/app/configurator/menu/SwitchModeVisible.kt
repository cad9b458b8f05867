/*
 * Shows the switch-mode button when its resource flag is on and the locally stored available modes
 * include VIEWER.
 */
package app.configurator.menu

import android.content.Context
import android.content.res.Resources
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

internal class SwitchModeVisible(private val context: Context) : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        // The settings lookup uses the context given at construction, not the resources argument.
        return ButtonsManager.readBoolean(resources, R.bool.configurator_button_switch_mode) &&
                LocalSettings.getAvailableModes(context).contains(Mode3d.VIEWER)
    }
}
