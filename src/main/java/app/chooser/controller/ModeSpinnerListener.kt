/*
 * Maps the spinner position to a Mode3d and stores it with MainFragment.setMode. Position 1 is AR
 * only when arAvailable and VIEWER otherwise, and any position other than 1 or 2 gives
 * SERVER_DEFAULT. Clearing the selection changes nothing.
 */
package app.chooser.controller

import android.view.View
import android.widget.AdapterView
import app.main.ui.MainFragment
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

internal class ModeSpinnerListener(
    private val controller: SettingsControllerImpl,
    private val arAvailable: Boolean
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val mode3d = when (position) {
            0 -> Mode3d.SERVER_DEFAULT
            1 -> if (arAvailable) Mode3d.AR else Mode3d.VIEWER
            2 -> Mode3d.VIEWER
            else -> Mode3d.SERVER_DEFAULT
        }
        MainFragment.setMode(controller.baseActivity, mode3d)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
