package app.chooser.controller

import com.talrerel.osmose.android.interfaces.controllers.datasheet.FurnitureDesc
import com.talrerel.osmose.core.model.objects.server.Furniture
import core.errors.ErrorMessage

/**
 * Fills a furniture's datasheet once its configuration is loaded ([ConfigurationConsumer]), and
 * reports the load's failures ([ErrorConsumer]).
 */
interface ChooserPresenter {

    /** The datasheet filled from the loaded configuration. */
    val datasheetController: FurnitureDesc

    /** Where the failures are shown. */
    val view: ErrorView

    /** Told when the datasheet is filled. */
    val listeners: Listeners

    /** Whether [furniture] can be presented: shown in 3D. */
    fun isPresentable(furniture: Furniture): Boolean = furniture.isDisplayable

    /** Shows the failures. */
    fun interface ErrorView {
        /** Shows the failure [message]. */
        fun showError(message: String)
    }

    /** Told when the datasheet is filled. */
    fun interface Listener {
        /** The datasheet is filled from the loaded configuration. */
        fun onConfigurationLoaded()
    }

    /** The [Listener]s of a presenter. */
    class Listeners {
        /** The listeners, told in order. */
        val list: MutableList<Listener> = ArrayList()
    }

    companion object {
        /** Shows on [presenter]'s view the message describing [throwable]. */
        fun handleError(presenter: ChooserPresenter, throwable: Throwable) {
            presenter.view.showError(ErrorMessage.fromThrowable(throwable).message)
        }
    }
}
