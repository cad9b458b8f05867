package app.main.ui

import android.app.Activity
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.launch.mode3dFor
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * The 3D mode the user chose in the settings, over the one the catalogues ask for: kept in the
 * settings ("MODE_3D"), and applied to the configurator at once.
 */
object MainFragment {
    private const val MODE_3D = "MODE_3D"

    /**
     * Keeps [mode3d] as the user's 3D mode ([Mode3d.SERVER_DEFAULT]: the catalogues' own) and
     * shows the configurator's project in it.
     */
    @JvmStatic
    fun setMode(activity: Activity, mode3d: Mode3d) {
        LocalSettings.putValue(activity, MODE_3D, mode3d.serverValue())
        val configurator = ConfiguratorControllerImpl.instance
        configurator.modePublisher.setMode(mode3dFor(configurator.session.projectState))
    }

    /** The user's 3D mode; [Mode3d.SERVER_DEFAULT] when the user chose none. */
    @JvmStatic
    fun mode(): Mode3d =
        LocalSettings.getString(MODE_3D)?.let { value -> Mode3d.values().first { it.serverValue() == value } }
            ?: Mode3d.SERVER_DEFAULT
}
