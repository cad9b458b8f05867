package app.chooser.controller

import android.content.Context
import com.talrerel.osmose.core.model.application.Model

/**
 * Tells whether the store mode is enabled, whatever the given context.
 */
class StoreModeChecker : (Context) -> Boolean {

    /**
     * The context is ignored. The answer comes from the model's global controller.
     */
    override fun invoke(context: Context) = Model.controller().isStoreModeEnabled

    companion object {
        val instance = StoreModeChecker()
    }
}
