package listeners

import android.view.View
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs

/** The buttons of the white page's edition: each gives the configurator its input. */
enum class WhitepageClickListeners(private val input: Inputs) : View.OnClickListener {
    /** Finishes the white page. */
    FINALIZE(Inputs.WHITEPAGE_FINALIZE),

    /** Takes the white page's photo again. */
    RETAKE_PHOTO(Inputs.WHITEPAGE_RETAKE_PHOTO);

    override fun onClick(view: View?) {
        ConfiguratorControllerImpl.instance.onInput(input)
    }
}
