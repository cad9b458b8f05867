/*
 * Runs the app's cache download as a bound Android service that a single client drives through an
 * AIDL binder and a callback. A download goes through up to three stages, chosen from the stored
 * cache status. First, each API endpoint's data is fetched in plan order. Then the database is
 * post-processed in a coroutine, and finally the document files are downloaded. Mutable flags such
 * as lastApi, wasPostProcessing, isPreparingDownload and isDownloadingFromAPI record the current
 * stage. These flags decide where a restart resumes, which progress step is counted and how
 * onError retries, cleans up or reports to the client.
 */
package com.talrerel.osmose.android.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.StatFs
import android.util.Log
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.ICacheService
import com.talrerel.osmose.android.ICacheServiceCallback
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import api.connexion.Api
import com.talrerel.osmose.android.api.auth.TokenManager
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.error.AndroidErrorBuilder
import com.talrerel.osmose.android.preferences.PendingDownload
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.controller.api.ApiInfo
import cache.download.CacheDownloader
import com.talrerel.osmose.core.controller.api.DownloadProgress
import com.talrerel.osmose.core.controller.api.FileDownloadListener
import com.talrerel.osmose.core.controller.error.ErrorBuilder
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import com.talrerel.osmose.core.controller.error.ErrorHandler
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException
import com.talrerel.osmose.core.controller.exceptions.ExceptionUtils
import com.talrerel.osmose.core.controller.exceptions.ForbiddenException
import com.talrerel.osmose.core.controller.exceptions.HttpException
import com.talrerel.osmose.core.controller.exceptions.NotEnoughSpaceException
import com.talrerel.osmose.core.controller.exceptions.ResetRequiredException
import com.talrerel.osmose.core.controller.exceptions.UnauthorizedException
import com.talrerel.osmose.core.controller.utils.ErrorActionMapper
import app.configurator.launch.FileDownloader
import app.configurator.launch.JobManager
import app.configurator.launch.SubscriptionHelper
import app.database.Database
import com.talrerel.osmose.core.database.cache.status.CacheStatus
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import text.functions.Callback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Passed as `this` to Api and CacheDownloader, so file progress comes back through
 * onFileDownloaded and reported errors through the ErrorHandler overload of onError.
 */
class CacheService :
        Service(),
        ErrorHandler,
        FileDownloadListener {

    /**
     * Client surface: read-only getters that mirror the service's fields, plus the logout, start
     * and stop commands that forward to the private methods.
     */
    val binder: ICacheService.Stub = object : ICacheService.Stub() {
        // Only one client callback is kept, so a new registration replaces the previous one.
        override fun registerCallback(callback: ICacheServiceCallback) {
            application = callback
        }

        // An unregister from a client that is no longer the registered one leaves the newer
        // callback in place.
        override fun unregisterCallback(callback: ICacheServiceCallback) {
            if (application == callback) {
                application = null
            }
        }

        override fun isLoginOut(): Boolean {
            return this@CacheService.isLoginOut
        }

        override fun getLastProgress(): Int {
            return this@CacheService.lastProgress
        }

        override fun logout() {
            this@CacheService.logout()
        }

        override fun hasFinishedApiDownload(): Boolean {
            return hasFinishedApiDownload
        }

        override fun getLastDownloadMessage(): String? {
            return this@CacheService.lastDownloadMessage
        }

        override fun getLastDownloadQuantityString(): String? {
            return this@CacheService.lastDownloadQuantityString
        }

        // Empty while idle, because setIsDownloading(false) clears downloadMode.
        override fun getDownloadModeName(): String {
            return downloadMode?.name ?: ""
        }

        // Clients may reset the user only when the current stage can be paused, as decided by
        // isPauseAuthorized.
        override fun canResetUser(): Boolean {
            return isPauseAuthorized
        }

        override fun getLastDownloadQuantity(): Int {
            return this@CacheService.lastDownloadQuantity
        }

        override fun isDownloading(): Boolean {
            return this@CacheService.isDownloading
        }

        // A pending or interrupted API step (lastApi set) always needs a download; otherwise the
        // cache checker decides for the mode. The name must match a SplashscreenDownloadMode
        // constant, or valueOf throws IllegalArgumentException.
        override fun needsDownload(downloadMode: String): Boolean {
            if (lastApi != null) {
                return true
            }
            val status = Database.cacheChecker().checkStatus(
                    SplashscreenDownloadMode.valueOf(downloadMode).downloadMode,
                    false
            )
            return status == CacheStatus.FILES_TO_DOWNLOAD ||
                    status == CacheStatus.NEEDS_POST_PROCESS
        }

        override fun startDownload(downloadMode: String) {
            // A manual start drops any queued countdown step and opens a fresh ten-minute
            // automatic retry window.
            cancelAutomaticResume()
            this@CacheService.startDownload(
                    SplashscreenDownloadMode.valueOf(downloadMode)
            )
        }

        override fun stopDownload(resetUser: Boolean) {
            this@CacheService.stopDownload(resetUser)
        }
    }

    /**
     * Keys for the subscription helpers; refreshCache also uses the current endpoint as its key.
     */
    enum class CacheServiceSubscriptions {
        FILES,
        LOGOUT
    }

    /**
     * The only client callback, or null when no client is registered; every use goes through a
     * null check or `?.`.
     */
    private var application: ICacheServiceCallback? = null
    private var downloadMode: SplashscreenDownloadMode? = null
    private var isDownloading: Boolean = false
    private var notification: CacheServiceNotification? = null
    private val otherSubscriptions = SubscriptionHelper()
    private val downloadSubscriptions = SubscriptionHelper()
    /**
     * Runs the post-process coroutine; onError and stopDownload cancel its jobs, and onDestroy
     * cancels the whole scope.
     */
    private val downloadJobs = JobManager(Dispatchers.Main)
    /**
     * Built with the looper of the thread that creates the service; it holds the automatic-retry
     * countdown steps and the queued restart.
     */
    private val handler = Handler()
    /**
     * Counts immediate retries in onError. It is reset after the third one, after a finished
     * download and by stopDownload.
     */
    private var successiveErrorCount: Int = 0
    /**
     * Set by each onError. startDownload uses it to restart an old API resume from scratch, and
     * both startDownload and startFileDownload clear it.
     */
    private var lastErrorTimestamp: Long? = null
    /**
     * Start of the ten-minute automatic retry window. It is kept across retries until
     * cancelAutomaticResume or stopDownload clears it.
     */
    private var firstErrorTimestamp: Long? = null

    /**
     * Endpoint being fetched or to resume from; null means the API step has not started, has
     * ended, or must start from the first endpoint.
     */
    private var lastApi: APIEndpoint? = null
    /**
     * This field and the ones below up to lastDownloadQuantity are read back by clients through
     * the binder getters.
     */
    private var hasFinishedApiDownload: Boolean = false
    private var lastProgress: Int = 0
    private var lastDownloadQuantityString: String? = null
    private var lastDownloadMessage: String? = null
    private var isDownloadingFromAPI = false
    private var isPostProcessing: Boolean = false
    private var wasPostProcessing: Boolean = false
    private var isPreparingDownload: Boolean = false
    private var lastDownloadQuantity: Int = 0
    private var isLoginOut = false

    /**
     * During the API step, pausing is allowed only for a full download or when cached JSON is
     * enabled; outside it, only while post-processing or downloading. Example: an API step with
     * neither flag gives false, so onError drops lastApi and never retries.
     */
    private val isPauseAuthorized: Boolean
        get() = if (isDownloadingFromAPI) {
            LocalSettings.isEnabled(this, "FULL_DOWNLOAD") || Model.controller().isCachedJsonEnabled
        } else {
            isPostProcessing || isDownloading
        }

    private fun cancelAutomaticResume() {
        // Passing null removes every pending callback, that is, all countdown steps and any queued
        // restart.
        handler.removeCallbacksAndMessages(null)
        firstErrorTimestamp = null
    }

    /**
     * The full cache wipe and user reset run on an io thread. isLoginOut stays true, and is
     * reported by the binder, until the client is told to restart or receives a fatal error on the
     * main thread.
     */
    private fun logout() {
        val start = System.currentTimeMillis()
        isLoginOut = true
        otherSubscriptions.subscribe(CacheServiceSubscriptions.LOGOUT) {
            Completable
                    .fromAction { emptyCache(null, true) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                isLoginOut = false
                                sendRestartToApp()
                            },
                            { sendErrorToApp(it, true) }
                    )
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Every bind gets the same binder instance.
        return this.binder
    }

    override fun onCreate() {
        // Set before anything else runs, because every later notification access uses `!!`.
        this.notification = CacheServiceNotification(this)
        super.onCreate()

        Log.d(TAG, "Service created")
    }

    override fun onDestroy() {
        Log.d(TAG, "Service destroyed")

        // The whole cache and the user are wiped only when a download was running and the required
        // data still reports EMPTY, that is, an initial download was cut short.
        val isEmptyCacheNeeded = isDownloading &&
                Database.cacheChecker().checkStatus(DownloadMode.REQUIRED, true) ==
                CacheStatus.EMPTY

        stopDownload(isEmptyCacheNeeded)

        this.otherSubscriptions.unsubscribeAll()
        // Cancelling the scope is final, so no post process can be launched after destruction.
        this.downloadJobs.scope.cancel()

        super.onDestroy()
    }

    /**
     * Same cleanup as onDestroy, except that the coroutine scope stays usable.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d(TAG, "Service task removed")
        val isEmptyCacheNeeded = isDownloading &&
                Database.cacheChecker().checkStatus(DownloadMode.REQUIRED, true) ==
                CacheStatus.EMPTY
        stopDownload(isEmptyCacheNeeded)

        this.otherSubscriptions.unsubscribeAll()
        super.onTaskRemoved(rootIntent)
    }

    private fun resetDownloadValues() {
        // Clearing the saved total makes the next file download take its total from the remaining
        // size alone.
        LocalSettings.setDownloadSize(0L)
    }

    /**
     * Clears what clients read back; lastDownloadQuantity is left as it was.
     */
    private fun resetUIValues() {
        hasFinishedApiDownload = false

        lastDownloadMessage = null
        lastProgress = 0
        lastDownloadQuantityString = null
    }

    /**
     * Sends the error to the application, or shows it here when no application is listening
     */
    private fun sendErrorToApp(
            throwable: Throwable,
            isFatalError: Boolean
    ) {
        // The bundle keys are the contract with the client. If the client process cannot be
        // reached, the error is shown and notified locally instead.
        if (application != null) {
            try {
                val bundle = Bundle()
                bundle.putSerializable("THROWABLE_KEY", throwable)
                bundle.putBoolean("IS_FATAL_KEY", isFatalError)
                application!!.onError(bundle)
                notification!!.cancel(this, true)
            } catch (ignored: RemoteException) {
                onError(AndroidErrorBuilder.build(throwable, this))
            }
        } else {
            onError(AndroidErrorBuilder.build(throwable, this))
        }
    }

    private fun sendRestartToApp() {
        try {
            // Nothing is sent when no client is registered.
            application?.onRestart()
        } catch (e: RemoteException) {
            ErrorBuilder.from(e).error.display()
        }
    }

    private fun setIsDownloading(isDownloading: Boolean) {
        this.isDownloading = isDownloading
        // Leaving the downloading state also forgets the mode, so beforeLaunch, which dereferences
        // downloadMode, must only run after startDownload has set it.
        if (!isDownloading) {
            downloadMode = null
        }
    }

    private fun hasEnoughAvailableSpace(neededBytes: Long): Boolean {
        // Free space is available blocks times block size. Example: 1000 blocks of 4096 bytes give
        // 4096000 bytes, which is compared with neededBytes.
        val stat = StatFs(Model.files().directoryFor(DirectoryType.CACHE))
        val blockSize = stat.blockSizeLong
        return stat.availableBlocksLong * blockSize >= neededBytes
    }

    private fun startFileDownload(downloadMode: SplashscreenDownloadMode) {
        lastApi = null
        lastErrorTimestamp = null
        // Set before beforeLaunch so that the DOCUMENTS progress step is chosen.
        isPreparingDownload = true

        Model.files().clearFileCache()
        // first is the number of bytes still to fetch; second is the stream that performs the
        // download.
        val downloadPair = CacheDownloader.downloadAllFiles(downloadMode.downloadMode, this)
        val remainingSizeToDownload = downloadPair.first
        if (!hasEnoughAvailableSpace(remainingSizeToDownload)) {
            // NotEnoughSpaceException is in onError's non-retryable list, so this error is
            // reported instead of retried.
            onError(NotEnoughSpaceException("Needed $remainingSizeToDownload bytes"))
            return
        }
        // The saved total survives interruptions. Example: 300 MB remaining with 1000 MB saved
        // gives a total of 1000 MB and 700 MB already saved; on a first run the saved value is 0,
        // so the total is 300 MB.
        val totalDownloadSize = Math.max(remainingSizeToDownload, LocalSettings.downloadSize())
        val savedDocumentSize = Math.max(0L, totalDownloadSize - remainingSizeToDownload)

        val currentStep = beforeLaunch(totalDownloadSize, savedDocumentSize)

        val downloadedDocumentSize = Math.max(0L, totalDownloadSize - downloadPair.first)

        // When the saved total is not larger than the remaining size, as on a first pass or after
        // resetDownloadValues, the current total is stored so that a later resume can measure what
        // was already fetched, and the failed document list starts over.
        if (downloadedDocumentSize <= 0L) { // No more to download
            LocalSettings.setDownloadSize(totalDownloadSize)
            FileDownloader.failedDocumentIds().clear()
        }

        // An initial size-based report is sent only when the total is known and not zero;
        // otherwise progress waits for the downloader's own reports.
        if (totalDownloadSize > 0L && !DownloadProgress.isSizeUnknown) {
            onFileDownloaded(downloadedDocumentSize, totalDownloadSize, currentStep)
        }

        downloadSubscriptions.subscribe(CacheServiceSubscriptions.FILES) {
            downloadPair.second
                    .subscribeOn(Schedulers.computation())
                    .doOnError { it.printStackTrace() }
                    // The end and the errors are handled on the main thread, as those of the API step.
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { onDownloadFinished() },
                            { throwable ->
                                onError(throwable)
                            }
                    )
        }
    }

    private fun onDownloadFinished() {
        // Must run before setIsDownloading(false), which clears downloadMode.
        downloadMode?.let { Database.cacheChecker().setFilesDownloaded(it.downloadMode) }
        setIsDownloading(false)
        isDownloadingFromAPI = false
        isPostProcessing = false
        wasPostProcessing = false
        // The files are all there, so a forced update downloads the API data again.
        isPreparingDownload = false
        successiveErrorCount = 0
        resetUIValues()
        resetDownloadValues()
        // The full download is over, so the next one is an update.
        LocalSettings.setEnabled(this, "FULL_DOWNLOAD", false)
        // No download is left pending for the next launch.
        PendingDownload.save(applicationContext, null)

        var success = false

        application?.let {
            try {
                it.onDownloadFinished()
                success = true
            } catch (ignored: RemoteException) {}
        }

        // If the client received the end, the notification is removed; otherwise the user is
        // notified, so the result is still visible without the client.
        if (success)
            notification!!.cancel(this, true)
        else
            notification!!.notifyUser(this)
    }

    /**
     * Starts the download, resuming at the post process, the files or the API data depending on the cache status
     */
    private fun startDownload(downloadMode: SplashscreenDownloadMode) {
        // The mode is set here because later steps read downloadMode, and beforeLaunch requires
        // it.
        setIsDownloading(true)
        this.downloadMode = downloadMode
        val status = Database.cacheChecker().checkStatus(downloadMode.downloadMode, false)
        // A forced update always downloads the API data again, unless files were already being prepared
        val canSkipApi = isPreparingDownload || downloadMode != SplashscreenDownloadMode.FORCE_UPDATE

        // Example: FORCE_UPDATE with status OK and no file preparation in progress skips neither
        // step and falls to the API branch, which fetches all endpoints again.
        if (canSkipApi && status == CacheStatus.NEEDS_POST_PROCESS) {
            wasPostProcessing = true
            lastApi = null
            onAPIDataReady(downloadMode)
        } else if (canSkipApi && (status == CacheStatus.FILES_TO_DOWNLOAD || status == CacheStatus.OK)) {
            startFileDownload(downloadMode)
        } else {
            // The API branch starts with an indeterminate report and no saved file size.
            LocalSettings.setDownloadSize(0L)
            onDownloadProgress(true, 0)
            isDownloadingFromAPI = true
            val lastError = lastErrorTimestamp
            // A resume point older than an hour is discarded. The whole database is then wiped
            // without resetting the user, which also flags the next run as a full download.
            if (lastApi != null && lastError != null) {
                // Restart from scratch when the last error is more than an hour old
                if (System.currentTimeMillis() - lastError > 3600000L) {
                    lastApi = null
                    emptyCache(null, false)
                }
            }
            lastErrorTimestamp = null
            onAPIDataReady(downloadMode)
        }
    }

    private fun onAPIDataReady(downloadMode: SplashscreenDownloadMode) {
        Date.clearCache()

        // A resume is either an interrupted endpoint or a pending post process; refreshCache
        // passes this flag on to the data handler.
        val isRetryOrResume = this.lastApi != null || wasPostProcessing
        // No endpoint is needed for the post process; otherwise the resume point is used, or the
        // first endpoint of the plan.
        val apiEndpoint =
                if (wasPostProcessing)
                    null
                else this.lastApi ?: CacheDownloader.apisForInitialization()[0]
        // Zero sizes suffice because the DOCUMENTS step, the only one that uses them, is normally
        // not chosen here.
        val currentStep = beforeLaunch(0L, 0L)

        if (wasPostProcessing) {
            startPostProcess(downloadMode)
            onDownloadProgress(false, currentStep)
        } else {
            onDownloadProgress(false, currentStep)
            refreshCache(
                    downloadMode,
                    CacheDownloader.infoOf(apiEndpoint!!),
                    isRetryOrResume
            )
        }
    }

    /**
     * Refresh api cache
     *
     * Loading json entities
     */
    private fun refreshCache(
            downloadMode: SplashscreenDownloadMode,
            currentStep: ApiInfo,
            isRetryOrResume: Boolean
    ) {
        Log.d(TAG, "Refreshing : ${currentStep.name}")
        // Recorded before subscribing, so an error during this endpoint makes onError and
        // startDownload resume here.
        lastApi = currentStep.endpoint
        isPreparingDownload = false

        // Keyed by endpoint; onError and stopDownload cancel it through unsubscribeAll.
        downloadSubscriptions.subscribe(lastApi) {
            val jSONsFlow: Flowable<Int> =
                    if (currentStep.hasServerDiff()) {
                        Log.d(TAG, "Using server diff for ${currentStep.name}")
                        // The server date is fetched only once per run, since onAPIDataReady
                        // clears the cached date before the first endpoint and later endpoints
                        // reuse it.
                        val dateRequest = Date.cachedDate()?.let {
                            Flowable.just(it)
                        } ?: Api.getCurrentDate(this)
                                .toFlowable(BackpressureStrategy.BUFFER)
                                .map { date ->
                                    Date.setCachedDate(date)
                                    date
                                }
                        // Asks the server what to remove, based on the local data kept for the
                        // diff.
                        val diffRequest = Api.toRemove(
                                currentStep,
                                CacheDownloader.getDataForDiff(currentStep.endpoint)
                        )
                        // Received data is processed first, and then the local data of the
                        // endpoint is merged.
                        val wholeProcess = CacheDownloader.onApiDataReceived(currentStep.endpoint, diffRequest)
                                .concatWith(
                                        CacheDownloader.getLocalData(currentStep.endpoint)
                                                .doOnComplete { Log.d(TAG, "Local data merged for ${currentStep.name}") }
                                )
                        // Both boolean flags are true because this single call is both the first
                        // and the last for the endpoint.
                        CacheDownloader.onApiDataReady(
                                currentStep.endpoint,
                                ApiCall(ApiType.TALREREL, ApiCallMode.GET, null, null, null, null, null),
                                wholeProcess,
                                dateRequest,
                                isRetryOrResume,
                                true,
                                true
                        ).toFlowable()
                    } else {
                        Log.d(TAG, "No server diff for ${currentStep.name}")
                        // Each pair is one API call and its data stream, and each becomes one
                        // Single. The calls run in order through Single.concat.
                        val objectsFromAPI = Api.objects(this, currentStep)
                        val flatFlows = ArrayList<Single<Int>>()
                        // One date is created for all calls of the endpoint.
                        val dateFlow = Flowable.just(Date())
                        var count = 0
                        val max = objectsFromAPI.size
                        while (count < max) {
                            val pair = objectsFromAPI[count]
                            // Example with three calls: the flags are (true, false), (false,
                            // false) and (false, true). With no calls, the concat completes at
                            // once and the next endpoint starts.
                            flatFlows.add(
                                    CacheDownloader.onApiDataReady(
                                            currentStep.endpoint,
                                            pair.first,
                                            pair.second,
                                            dateFlow,
                                            isRetryOrResume,
                                            count == 0,
                                            count == objectsFromAPI.size - 1
                                    )
                            )
                            count++
                        }
                        Single.concat(flatFlows)
                    }

            // Progress, errors and completion are all handled on the main thread, where the state
            // fields are written.
            jSONsFlow
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { progress -> onDownloadProgress(false, progress) },
                            { throwable -> onError(throwable) },
                            {
                                // When an endpoint's data completes, the next endpoint of the
                                // plan is fetched. After the last one, the same entry point is
                                // used again, now with wasPostProcessing set, so the post process
                                // starts.
                                val apis = CacheDownloader.apisForInitialization()
                                // Example with plan [A, B, C]: finishing B moves on to C;
                                // finishing C gives getOrNull(3), which is null. An endpoint
                                // missing from the plan gives index -1, so the first endpoint
                                // follows.
                                lastApi = apis.getOrNull(apis.indexOf(currentStep.endpoint) + 1)
                                val nextApi = lastApi
                                if (nextApi != null) {
                                    // beforeLaunch reads the new lastApi to set the next endpoint
                                    // of the API progress step.
                                    onDownloadProgress(false, beforeLaunch(0L, 0L))
                                    refreshCache(downloadMode, CacheDownloader.infoOf(nextApi), false)
                                } else {
                                    // The API step is over, so an error in the post process keeps
                                    // the API data.
                                    isDownloadingFromAPI = false
                                    wasPostProcessing = true
                                    // The status is saved, so a later startDownload, even in a new
                                    // process, resumes at the post process.
                                    Database.cacheChecker().setStatus(CacheStatus.NEEDS_POST_PROCESS)
                                    onAPIDataReady(downloadMode)
                                }
                            }
                    )
        }

    }

    /**
     * Empty api cache
     *
     * @param apiForRetry  API whose data is deleted, or null to delete the full database
     * @param canResetUser Also resets the connected user when the full database is deleted
     */
    private fun emptyCache(
            apiForRetry: APIEndpoint?,
            canResetUser: Boolean
    ) {
        // Any file preparation is abandoned, so beforeLaunch no longer counts the DOCUMENTS step.
        isPreparingDownload = false
        Log.d(
                TAG, apiForRetry?.let { "Delete current api (${it.name})" } ?: "Deleting full database"
        )
        if (apiForRetry == null) {
            // A full deletion marks the next download as full, until it finishes. This changes
            // isPauseAuthorized and the update flag in beforeLaunch.
            LocalSettings.setEnabled(this, "FULL_DOWNLOAD", true)
            Database.cacheChecker().setStatus(CacheStatus.EMPTY)
        }
        // Removal errors go to the ErrorHandler overload, which displays and notifies but never
        // retries.
        CacheDownloader.removeData(apiForRetry, object : Callback<Throwable> {
            override fun call(throwable: Throwable) {
                onError(ErrorBuilder.from(throwable).error)
            }
        })

        // The user is reset only together with a full wipe; removing a single endpoint never
        // touches it.
        if (apiForRetry == null && canResetUser) {
            // Destroy current user
            Log.d(TAG, "Reseting connected user")
            LocalSettings.resetUser()
            PendingDownload.save(applicationContext, null)
            // Dropping the token together with the user settings signs the user out of the API.
            TokenManager.getInstance().token = null
        }

    }

    private fun startPostProcess(downloadMode: SplashscreenDownloadMode) {
        // Both flags are set before the launch so that progress and pause checks see the
        // post-process stage.
        isPostProcessing = true
        wasPostProcessing = true
        Log.d(TAG, "Starting post process...")
        downloadJobs.scope.launch(EmptyCoroutineContext) {
            try {
                val progress: Int = CacheDownloader.postProcessDatabase()
                // The status moves on before the file download starts, so an interruption from
                // here on resumes at the files.
                Database.cacheChecker().setStatus(CacheStatus.FILES_TO_DOWNLOAD)
                wasPostProcessing = false
                isDownloadingFromAPI = false
                onDownloadProgress(false, progress)
                Log.d(TAG, "Post process finished")
                startFileDownload(downloadMode)
            } catch (error: Throwable) {
                val action = ErrorActionMapper.map(error, false, -1)
                // Errors mapped to SILENCE end the post process without a report or retry.
                if (action.first != ErrorActionMapper.Action.SILENCE) {
                    onError(action.second)
                }
            }
        }
    }

    /**
     * Sets up the current progress step and returns CacheDownloader's count for it, which is used
     * as a progress value.
     */
    private fun beforeLaunch(savedDocumentSize: Long?, alreadyDownloadedDocuments: Long?): Int {
        val currentStep: DownloadProgress.Step
        // wasPostProcessing is true from the end of the API step to the end of the post process.
        // isPreparingDownload is true only between startFileDownload and the next refreshCache or
        // emptyCache. Otherwise the step counted is the API one.
        if (wasPostProcessing) {
            currentStep = DownloadProgress.Step.POST_PROCESS
        } else if (!isPreparingDownload) {
            DownloadProgress.Step.API.setNextEndpoint(
                    lastApi ?: CacheDownloader.apisForInitialization().first()
            )
            currentStep = DownloadProgress.Step.API
        } else {
            DownloadProgress.Step.DOCUMENTS.setSavedDocumentSize(savedDocumentSize)
            DownloadProgress.Step.DOCUMENTS.setAlreadyDownloadedDocuments(alreadyDownloadedDocuments)
            currentStep = DownloadProgress.Step.DOCUMENTS
        }
        // Example: an update mode while a full download is flagged counts as not an update.
        val isUpdate = downloadMode!!.isUpdate and !LocalSettings.isEnabled(this, "FULL_DOWNLOAD")
        return CacheDownloader.countDocuments(
                downloadMode!!.downloadMode,
                isUpdate,
                currentStep
        )
    }

    /**
     * Reports an error that does not touch the download state.
     */
    override fun onError(error: TalrerelError) {
        error.display()
        notification!!.notifyUser(this)
    }

    /**
     * Stops all download work, cleans up according to the stage, then retries, schedules an
     * automatic retry or reports to the client.
     */
    private fun onError(throwableParam: Throwable) {
        val currentTime = System.currentTimeMillis()
        lastErrorTimestamp = currentTime
        downloadSubscriptions.unsubscribeAll()
        downloadJobs.cancelAll()
        FileDownloader.reset()

        val downloadMode = this.downloadMode
        val throwable = ExceptionUtils.unwrap(throwableParam)
        val needsReset = ResetRequiredException.isCause(throwable)
        // Read before any flags are reset, because isPauseAuthorized depends on
        // isDownloadingFromAPI, isPostProcessing and isDownloading.
        val pauseAuthorized = isPauseAuthorized
        resetUIValues()
        val wasDownloading = isDownloading
        setIsDownloading(false)

        var restartFromFirstApi = false
        // Without pause permission, the resume point is dropped; restartFromFirstApi remembers
        // that an API step was running.
        if (!pauseAuthorized) {
            restartFromFirstApi = lastApi != null
            lastApi = null
            wasPostProcessing = false
        }
        // Example: an error on endpoint B with pause allowed removes only B's data, and B stays
        // the resume point. Without permission, lastApi is already null, so the whole database is
        // wiped and the first endpoint becomes the resume point.
        if (needsReset) {
            emptyCache(null, true)
        } else if (isDownloadingFromAPI) {
            emptyCache(lastApi, false)
            if (restartFromFirstApi) {
                lastApi = CacheDownloader.apisForInitialization()[0]
            }
        }
        isDownloadingFromAPI = false
        isPostProcessing = false

        // Errors that arrive after a stop are not counted or reported.
        if (wasDownloading) {
            successiveErrorCount++
            val isRetryable = !(throwable is BadVersionException ||
                    throwable is UnauthorizedException ||
                    throwable is ForbiddenException ||
                    (throwable is HttpException && throwable.code == 404) ||
                    throwable is NotEnoughSpaceException ||
                    throwable is ResetRequiredException ||
                    throwable is SQLiteConstraintException)

            // Retries right away a few times, then automatically for ten minutes after the first error
            if (pauseAuthorized && isRetryable && downloadMode != null && lastApi != null && successiveErrorCount <= 3) {
                startDownload(downloadMode)
                AndroidErrorBuilder.build(throwable, applicationContext).display()
                Log.d(TAG, "Retrying for : ${lastApi?.name} (retry no$successiveErrorCount)")
                return
            }
            successiveErrorCount = 0
            if (pauseAuthorized) {
                // The window is measured from the first error since it was opened. Example: a
                // first error at 0 min gives countdowns for errors before 10 min; a later error
                // sends a non-fatal timeout.
                if (firstErrorTimestamp == null) {
                    firstErrorTimestamp = lastErrorTimestamp
                }
                if (isRetryable) {
                    val firstError = firstErrorTimestamp
                    if (firstError != null && currentTime - firstError < 600000) {
                        automaticRetry(downloadMode!!, 0)
                        throwable.printStackTrace()
                    } else {
                        val error = AutomaticRetryException("Automatic retry timeout", throwable)
                        error.isTimeout = true
                        sendErrorToApp(error, false)
                    }
                } else {
                    // A non-retryable error ends the download even when pausing was allowed.
                    sendErrorToApp(throwable, true)
                }
            } else {
                sendErrorToApp(throwable, true)
            }
        }
    }

    /**
     * Counts down one step per second before starting the download again
     */
    private fun automaticRetry(downloadMode: SplashscreenDownloadMode, currentStep: Int) {
        // Steps 0 to 9 report 10 down to 1 remaining seconds, one second apart; step 10 restarts
        // the download.
        val remainingSeconds = 10 - currentStep
        val errorBuilder = StringBuilder("Automatic retry for : ")
        if (isDownloadingFromAPI && lastApi != null) {
            errorBuilder.append(lastApi!!.name)
        } else if (isPostProcessing) {
            errorBuilder.append("Post process")
        } else {
            errorBuilder.append("File download")
        }
        val message = errorBuilder.toString()
        if (remainingSeconds == 0) {
            // The restart is queued on the handler, so cancelAutomaticResume or stopDownload can
            // still remove it. The client is told to restart before the download begins again.
            handler.post {
                Log.d(TAG, message)
                sendRestartToApp()
                startDownload(downloadMode)
            }
        } else {
            val error = AutomaticRetryException("Retrying error, step $currentStep")
            error.remainingSeconds = remainingSeconds
            sendErrorToApp(error, false)
            // Each step queues the next one on the handler.
            handler.postDelayed({ automaticRetry(downloadMode, currentStep + 1) }, 1000L)
        }
    }

    /**
     * Example: lastProgress 537 gives "53%".
     */
    private fun lastDownloadTextPercentage(): String = "${lastProgress / 10}%"

    private fun onDownloadProgress(
            isStart: Boolean,
            progress: Int
    ) {
        // Late reports after a stop or an error are ignored.
        if (!this.isDownloading) {
            return
        }
        val downloadMessage = AppHelpers.getString(
                this,
                R.string.synchronization,
                *arrayOfNulls<Any>(0)
        )
        // True for any non-start report during the post process or outside the API step.
        hasFinishedApiDownload = !isStart && (wasPostProcessing || !isDownloadingFromAPI)
        lastDownloadMessage = downloadMessage
        lastProgress = progress
        lastDownloadQuantityString = lastDownloadTextPercentage()
        try {
            application?.onDownloadProgress(
                    downloadMessage,
                    lastDownloadQuantityString,
                    progress
            )
        } catch (ignored: RemoteException) {}

        // A start report switches the notification to indeterminate and resets the quantity to 0.
        if (isStart) {
            notification!!.showIndeterminate(this, downloadMessage)
            notification!!.isIndeterminate = true
            lastDownloadQuantity = 0
        } else {
            notification!!.showProgress(this, downloadMessage, null, progress)
            lastDownloadQuantity = progress
        }
    }

    override fun onFileDownloaded(
            downloaded: Long,
            toDownload: Long,
            progress: Int
    ) {
        // Late reports after a stop or an error are ignored.
        if (!this.isDownloading) {
            return
        }

        val hasNoProgressTiming = DownloadProgress.isSizeUnknown
        val downloadMessage = AppHelpers.getString(
                this,
                R.string.synchronization,
                *arrayOfNulls<Any>(0)
        )
        // Files come after the API step. Clients read this through hasFinishedApiDownload.
        hasFinishedApiDownload = true

        lastDownloadMessage = downloadMessage
        lastProgress = progress

        // Example: 52428800 of 104857600 bytes gives "50.0 / 100.0" followed by the megabyte
        // string; with an unknown size, the percentage form is used instead.
        lastDownloadQuantityString =
                if (hasNoProgressTiming)
                    lastDownloadTextPercentage()
                else {
                    val total = BigDecimal(
                            toDownload / 1048576.0
                    ).setScale(1, BigDecimal.ROUND_HALF_UP)
                    BigDecimal(
                            downloaded / 1048576.0
                    )
                            .setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toPlainString() +
                            " / " +
                            total.toPlainString() +
                            " " +
                            AppHelpers.getString(
                                    this,
                                    R.string.megabyte,
                                    *arrayOfNulls<Any>(0)
                            )
                }

        try {
            application?.onFileDownloaded(
                    downloadMessage,
                    lastDownloadQuantityString,
                    progress
            )
        } catch (ignored: RemoteException) {}

        notification!!.showProgress(this, downloadMessage, lastDownloadQuantityString, progress)
    }

    /**
     * Stop download
     *
     * @param emptyCache Delete the whole cache and the connected user
     */
    private fun stopDownload(emptyCache: Boolean) {
        // Everything queued or running is cancelled first, including automatic retries and the
        // retry window.
        setIsDownloading(false)
        downloadSubscriptions.unsubscribeAll()
        downloadJobs.cancelAll()
        handler.removeCallbacksAndMessages(null)
        firstErrorTimestamp = null
        FileDownloader.reset()
        successiveErrorCount = 0

        // A full wipe follows below, so the resume state is dropped; otherwise an interrupted API
        // step loses only the partial data of its endpoint.
        if (emptyCache) {
            lastApi = null
            wasPostProcessing = false
        } else if (isDownloadingFromAPI) {
            lastApi?.let { emptyCache(it, true) }
        }
        isDownloadingFromAPI = false
        isPostProcessing = false

        notification!!.cancel(this, false)
        resetUIValues()

        // The full wipe, including the user, runs last, after the notification and UI values are
        // cleared.
        if (emptyCache) {
            emptyCache(null, true)
        }

    }

    override fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
    ): Int {
        // Asks the system to recreate the service and redeliver the last intent if it is killed;
        // the intent itself is not read here.
        return START_REDELIVER_INTENT
    }

    companion object {
        private const val TAG = "CacheService"
    }
}
