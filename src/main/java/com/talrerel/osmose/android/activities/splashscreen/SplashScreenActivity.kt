package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.configurator.launch.SubscriptionHelper
import app.data.project.PreferencesData
import app.database.Database
import app.item.factory.DataLayer
import app.sender.DebugReportManager
import app.sender.ViewAnimator
import app.splashscreen.tutorial.CatalogAccessCallbacks
import app.splashscreen.tutorial.CatalogAccessView
import app.splashscreen.tutorial.SkipClickListener
import app.splashscreen.tutorial.SplashScreenTutorial
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.ICacheService
import com.talrerel.osmose.android.ICacheServiceCallback
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.error.AndroidErrorBuilder
import com.talrerel.osmose.android.services.CacheService
import com.talrerel.osmose.android.util.AnimationStyle
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException
import com.talrerel.osmose.core.controller.helpers.RatingRules
import com.talrerel.osmose.core.database.cache.status.CacheStatus
import core.errors.ErrorMessage

/**
 * The first screen: the user picks a catalogue access and follows the catalogue's download.
 *
 * The screen starts and binds [CacheService]. When the catalogue is there, it opens the catalogue
 * screen at once. Otherwise it lets the user pick a catalogue access when the app has none
 * ([CatalogAccessView]), then has the service download the catalogue, showing its progress and
 * the tutorial meanwhile. An error pauses the download until the user retries; once the download
 * is over, the catalogue screen opens.
 */
class SplashScreenActivity : AppCompatActivity(), CatalogAccessCallbacks {

    private var state: DownloadState = DownloadState.IDLE
    private var errorDisplayState: ErrorMessage.DisplayState = ErrorMessage.DisplayState.HIDDEN
    private var cacheService: ICacheService? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tutorial = SplashScreenTutorial(this)
    private val subscriptions = SubscriptionHelper()
    private lateinit var catalogAccessView: CatalogAccessView
    private lateinit var downloadView: View
    private lateinit var downloadMessage: TextView
    private lateinit var downloadProgress: ProgressBar
    private lateinit var downloadQuantity: TextView
    private lateinit var errorView: TextView
    private lateinit var actionButton: TalrerelButton

    /** Receives the download's progress, errors and end from the service, on any thread. */
    private val serviceCallback = object : ICacheServiceCallback.Stub() {
        override fun onError(error: Bundle) {
            @Suppress("DEPRECATION")
            val throwable = error.getSerializable(THROWABLE_KEY) as Throwable
            runOnUiThread { onDownloadError(throwable) }
        }

        override fun onRestart() {
            runOnUiThread { onServiceRestart() }
        }

        override fun onDownloadProgress(message: String?, quantity: String?, progress: Int) {
            runOnUiThread { showProgress(message, quantity, progress) }
        }

        override fun onFileDownloaded(message: String?, quantity: String?, progress: Int) {
            runOnUiThread { showProgress(message, quantity, progress) }
        }

        override fun onDownloadFinished() {
            runOnUiThread { reportFailedDocuments() }
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            val service = ICacheService.Stub.asInterface(binder)
            cacheService = service
            service.registerCallback(serviceCallback)
            checkCatalog()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            cacheService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch of the app, which the rating prompt's rules count.
        if (savedInstanceState == null) RatingRules.countStart(PreferencesData(DataLayer.instance()))
        setContentView(R.layout.activity_splashscreen)
        downloadView = findViewById(R.id.splashscreen_download)
        downloadMessage = findViewById(R.id.splashscreen_download_message)
        downloadProgress = findViewById(R.id.splashscreen_download_progress)
        downloadQuantity = findViewById(R.id.splashscreen_download_quantity)
        errorView = findViewById(R.id.splashscreen_error)
        actionButton = findViewById(R.id.splashscreen_action)
        actionButton.setOnClickListener { startCatalogAccess() }

        catalogAccessView = CatalogAccessView(this, findViewById<ViewGroup>(android.R.id.content))
        catalogAccessView.bindViews(savedInstanceState)

        val tutorialView = SplashScreenTutorial.SplashScreenTutorialView(findViewById(R.id.splashscreen_tutorial))
        tutorialView.skipButton?.setOnClickListener(SkipClickListener(tutorial, savedInstanceState ?: Bundle()))
        tutorial.view = tutorialView
        tutorial.isEnabled = true

        // Started as well as bound, so that the download goes on while the screen is away.
        val serviceIntent = Intent(this, CacheService::class.java)
        startService(serviceIntent)
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        subscriptions.unsubscribeAll()
        cacheService?.unregisterCallback(serviceCallback)
        cacheService = null
        unbindService(connection)
        catalogAccessView.free()
        super.onDestroy()
    }

    /** The catalogue access is settled (picked, or none to pick): the download starts. */
    override fun onDataReady() {
        startCatalogDownload()
    }

    /** The user closed the access chooser: the download waits until the user asks for it. */
    override fun onDownloadReadyToStart() {
        setState(DownloadState.WAITING_FOR_CONFIRMATION)
    }

    /** Fetching the catalogue accesses failed: the error is shown until the user retries. */
    override fun onError(error: TalrerelError) {
        showError(error)
    }

    /**
     * Shows [error] on the screen and pauses the download until the user retries. An error
     * already shown has its text replaced.
     */
    fun showError(error: TalrerelError) {
        Log.e(TAG, error.message, error.throwable)
        errorView.text = error.message
        when (errorDisplayState) {
            ErrorMessage.DisplayState.DISPLAYED -> {}
            else -> {
                ViewAnimator.of(errorView, AnimationStyle.ALPHA_IN).start()
                errorDisplayState = ErrorMessage.DisplayState.DISPLAYED
            }
        }
        setState(DownloadState.PAUSED)
    }

    private fun hideError() {
        if (errorDisplayState == ErrorMessage.DisplayState.DISPLAYED) {
            ViewAnimator.of(errorView, AnimationStyle.ALPHA_OUT).start()
            errorDisplayState = ErrorMessage.DisplayState.HIDDEN
        }
    }

    /**
     * Follows the service: a running download is shown; a catalogue that is there opens the
     * catalogue screen; otherwise the download starts (or resumes), after the user picked an access
     * when the app has none.
     */
    private fun checkCatalog() {
        val service = cacheService ?: return
        if (service.isDownloading) {
            setState(DownloadState.DOWNLOADING)
            showProgress(service.lastDownloadMessage, service.lastDownloadQuantityString, service.lastProgress)
            return
        }
        val status = Database.cacheChecker().checkStatus(DOWNLOAD_MODE.downloadMode, false)
        if (status == CacheStatus.OK && !service.needsDownload(DOWNLOAD_MODE.name)) {
            onCatalogReady()
        } else {
            startCatalogAccess()
        }
    }

    /** Lets the user pick a catalogue access if the app has none; [onDataReady] follows. */
    private fun startCatalogAccess() {
        hideError()
        setState(DownloadState.IDLE)
        catalogAccessView.startDownload()
    }

    private fun startCatalogDownload() {
        val service = cacheService ?: return
        hideError()
        setState(DownloadState.DOWNLOADING)
        service.startDownload(DOWNLOAD_MODE.name)
    }

    /**
     * An error stopped the download. While the service counts down to its next try, the time left
     * is shown; the user may retry at once.
     */
    private fun onDownloadError(throwable: Throwable) {
        if (throwable is AutomaticRetryException && !throwable.isTimeout) {
            showError(object : TalrerelError(throwable) {
                override val message: String
                    get() = AppHelpers.getString(this@SplashScreenActivity, R.string.automatic_retry, throwable.remainingSeconds)
            })
        } else {
            showError(AndroidErrorBuilder.build(throwable, this))
        }
    }

    /**
     * The service starts over: after a logout, or for its next try. Its state is read once it is
     * done, as it tells before starting the new download.
     */
    private fun onServiceRestart() {
        hideError()
        setState(DownloadState.IDLE)
        handler.post { checkCatalog() }
    }

    private fun showProgress(message: String?, quantity: String?, progress: Int) {
        if (state != DownloadState.DOWNLOADING) {
            hideError()
            setState(DownloadState.DOWNLOADING)
        }
        downloadMessage.text = message
        downloadQuantity.text = quantity
        downloadProgress.progress = progress
    }

    /**
     * The download is over: the documents it could not fetch are reported first. Outside debug
     * mode their error stays on the screen; in debug mode the catalogue screen waits for the
     * report, unless the report starts this screen over for a debug download.
     */
    private fun reportFailedDocuments() {
        DebugReportManager.generateFailedDocumentReport(
            subscriptions,
            { error -> runOnUiThread { showError(error) } },
            { runOnUiThread { if (!DebugReportManager.debugDownloadEnabled) onCatalogReady() } },
            this,
        )
        if (!DebugReportManager.debugModeEnabled && state != DownloadState.PAUSED) onCatalogReady()
    }

    /** The catalogue is there: the service has nothing left to do, and the catalogue screen opens. */
    private fun onCatalogReady() {
        setState(DownloadState.FINISHED)
        stopService(Intent(this, CacheService::class.java))
        CatalogActivity.launcher.start(this)
        finish()
    }

    /**
     * Shows what [newState] offers: the progress while downloading, the retry button once an
     * error paused the download, the download button while the download waits for the user.
     */
    private fun setState(newState: DownloadState) {
        val previous = state
        state = newState
        when (newState) {
            DownloadState.DOWNLOADING -> {
                downloadView.visibility = View.VISIBLE
                actionButton.visibility = View.GONE
                // The tutorial plays from the first start of the download; a new try leaves it on.
                if (previous != DownloadState.DOWNLOADING && tutorial.view?.root?.visibility != View.VISIBLE) {
                    tutorial.displayTutorial()
                }
            }
            DownloadState.PAUSED -> {
                downloadView.visibility = View.GONE
                actionButton.setText(R.string.retry)
                actionButton.visibility = View.VISIBLE
            }
            DownloadState.WAITING_FOR_CONFIRMATION -> {
                downloadView.visibility = View.GONE
                actionButton.setText(R.string.download)
                actionButton.visibility = View.VISIBLE
            }
            DownloadState.FINISHED -> {
                downloadView.visibility = View.GONE
                actionButton.visibility = View.GONE
                tutorial.hideTutorial()
            }
            else -> {
                downloadView.visibility = View.GONE
                actionButton.visibility = View.GONE
            }
        }
    }

    companion object {
        private const val TAG = "SplashScreenActivity"

        /** The key of the throwable in the error bundles of the service. */
        private const val THROWABLE_KEY = "THROWABLE_KEY"

        /**
         * The download the splash screen runs: the catalogue, with the documents of the mode the
         * application sets at start-up.
         */
        private val DOWNLOAD_MODE = SplashscreenDownloadMode.FORCE_UPDATE

        /**
         * Opens the splash screen again from [activity], as the only screen of a new task, so
         * that the user starts over from it.
         */
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * The downloads the splash screen starts: which documents each brings ([downloadMode]) and
     * whether it updates a catalogue already there ([isUpdate]).
     */
    enum class SplashscreenDownloadMode(
        private var mode: DownloadMode,
        /** Whether the download updates the catalogue already on the device. */
        val isUpdate: Boolean,
    ) {
        /** An update of the catalogue, asked by the server or the user. */
        FORCE_UPDATE(DownloadMode.REQUIRED, true),

        /** The whole catalogue, every document included, for a use without network. */
        OFFLINE_MODE(DownloadMode.ALL, false);

        /** The documents the download brings. */
        val downloadMode: DownloadMode
            get() = mode

        /** Sets the documents the download brings; the application sets them at start-up. */
        fun setDownloadMode(downloadMode: DownloadMode) {
            mode = downloadMode
        }
    }

    /** The states of the splash screen's download. */
    enum class DownloadState {
        /** Nothing started yet. */
        IDLE,

        /** Waiting for the user to type credentials. */
        WAITING_CREDENTIALS,

        /** Using the application's default credentials. */
        DEFAULT_CREDENTIALS,

        /** Using the credentials stored on the device. */
        STORED_CREDENTIALS,

        /** Waiting for the user to confirm the download. */
        WAITING_FOR_CONFIRMATION,

        /** Waiting for the user to confirm a download without which the catalogue is not usable. */
        WAITING_FOR_CONFIRMATION_NOT_USABLE,

        /** Downloading. */
        DOWNLOADING,

        /** The download is paused. */
        PAUSED,

        /** The download is over. */
        FINISHED,
    }
}
