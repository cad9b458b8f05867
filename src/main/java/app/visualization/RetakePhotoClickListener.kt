/*
 * A stateless click listener that sends a tap on the white page's retake-photo control to the
 * configurator as the WHITEPAGE_RETAKE_PHOTO input.
 */
package app.visualization

import android.view.View
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs

/** The white page's "take the photo again". */
class RetakePhotoClickListener private constructor() : View.OnClickListener {
    /**
     * The tapped view is ignored, so one listener can serve any button.
     */
    override fun onClick(view: View?) {
        ConfiguratorControllerImpl.instance.onInput(Inputs.WHITEPAGE_RETAKE_PHOTO)
    }

    companion object {
        /** The listener. */
        @JvmField
        val INSTANCE = RetakePhotoClickListener()
    }
}
