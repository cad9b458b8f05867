/*
 * Shows the reset button when its resource flag is on and its is-main flag equals expected.
 */
package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.android.burov.R

/**
 * input resources
 * returns if this button should display
 */
internal class ResetButtonVisible(
    private val expected: Boolean
) : Function1<Resources, Boolean> {
    /**
     * Because of &&, the reset flag is read only after the placement matches; expected false
     * selects the non-main placement.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = ButtonsManager.readBoolean(resources, R.bool.configurator_button_reset_is_main) == expected
            && ButtonsManager.readBoolean(resources, R.bool.configurator_button_reset)
}
