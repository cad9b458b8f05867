package app.visualization

import android.view.View
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs

/** The AR guidance's "choose a product": it opens the products to add. */
class ChooseProductClickListener private constructor() : View.OnClickListener {
    override fun onClick(view: View?) {
        ConfiguratorControllerImpl.instance.onInput(Inputs.ADD_FURNITURE)
    }

    companion object {
        /** The listener. */
        @JvmField
        val INSTANCE = ChooseProductClickListener()
    }
}
