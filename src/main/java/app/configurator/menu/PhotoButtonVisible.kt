/*
 * Shows the photo button when its resource flag is on and the photo-is-share resource flag is off.
 */
package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.android.burov.R

/**
 * input resources
 * returns if this button should display
 */
internal object PhotoButtonVisible : Function1<Resources, Boolean> {
    override fun invoke(
        resources: Resources
    ): Boolean = ButtonsManager.readBoolean(resources, R.bool.configurator_button_photo) &&
            !ButtonsManager.readBoolean(resources, R.bool.configurator_button_photo_is_share)
}
