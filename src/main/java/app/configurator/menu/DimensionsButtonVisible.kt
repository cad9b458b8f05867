/*
 * Shows the dimensions button only when the dimensions-is-main resource flag equals expected and
 * dimensions are enabled in the app config.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer
import com.talrerel.osmose.android.burov.R

/**
 * input resources
 * returns if this button should display
 */
internal class DimensionsButtonVisible(
    private val expected: Boolean
) : Function1<Resources, Boolean> {
    /**
     * With expected true the button shows only where the flag marks it as main; with false, only
     * where it does not.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = ButtonsManager.readBoolean(resources, R.bool.configurator_button_dimensions_is_main) == expected &&
            DataLayer.AppContext.config().isDimensionsEnabled()
}
