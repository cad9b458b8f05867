package app.analytics.events

import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.common.gdx.render.RenderOnLibGdxRenderThread
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/**
 * Handles the errors of the configurator's background work (its screenshots among them): each is
 * shown on the configurator's screen. The renderer's thread is the main thread here.
 */
object ConfiguratorErrorHandler : RenderOnLibGdxRenderThread {

    /** Shows [error]'s message on the configurator's screen. */
    fun handleError(error: TalrerelError) {
        ConfiguratorControllerImpl.instance.showError(error.message, error.throwable)
    }

    override fun renderScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
