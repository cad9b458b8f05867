package app.splashscreen.tutorial

import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError

/**
 * Interface used for communication between [CatalogAccessView] and The [SplashScreenActivity]
 */
interface CatalogAccessCallbacks {
    /**
     * Called when the data are available.
     */
    fun onDataReady()

    /**
     * Called when the download is ready to be started
     */
    fun onDownloadReadyToStart()

    /**
     * Error handling
     */
    fun onError(error: TalrerelError)
}
