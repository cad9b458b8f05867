package app.analytics.events

import android.content.Context
import api.connexion.APIConnexion
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.common.gdx.render.RenderOnLibGdxRenderThread
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import com.talrerel.osmose.core.controller.errors.CancelledError
import com.talrerel.osmose.core.controller.errors.ClientError
import com.talrerel.osmose.core.controller.errors.NoConnectionError
import com.talrerel.osmose.core.controller.errors.ServerError
import com.talrerel.osmose.core.controller.errors.TimeoutError
import com.talrerel.osmose.core.controller.exceptions.HttpException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * Handles the errors of the configurator's background work (its screenshots among them): each is
 * shown on the configurator's screen. The renderer's thread is the main thread here.
 */
object ConfiguratorErrorHandler : RenderOnLibGdxRenderThread {

    /** Shows [error]'s message on the configurator's screen. */
    fun handleError(error: TalrerelError) {
        ConfiguratorControllerImpl.instance.showError(error.message, error.throwable)
    }

    /** The application's context, for the checks of the network. */
    val context: Context
        get() = APIConnexion.context()

    /**
     * The catalogue's error for [error] (already unwrapped): a [TimeoutError], a
     * [NoConnectionError] when the host cannot be reached, a [CancelledError], a [ClientError] for
     * a 4xx status (a missing file, 404, stays an [HttpException] in a file download
     * ([isFileDownload])), a [ServerError] for a 5xx status once [finalError] (no try is left);
     * any other error is given back as it is.
     */
    fun translate(error: Throwable, isFileDownload: Boolean, finalError: Boolean): Throwable = when {
        error is SocketTimeoutException -> TimeoutError(error)
        error is UnknownHostException || error is ConnectException || error is NoRouteToHostException ->
            NoConnectionError(error)
        error is CancellationException -> CancelledError(error)
        error is HttpException && error.code in 400..499 && !(isFileDownload && error.code == 404) -> ClientError(error)
        error is HttpException && error.code >= 500 && finalError -> ServerError(error)
        else -> error
    }

    override fun renderScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
