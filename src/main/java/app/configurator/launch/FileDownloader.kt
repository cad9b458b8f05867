/*
 * Downloads cached document files on a shared fixed-size thread pool and reports their progress
 * and outcome. Each FileDownloader holds one DocumentKey, and download turns it into a Runnable
 * that fetches the file, marks it downloaded or failed in the file table, retries errors the
 * mapper does not settle, and gives the file's size to a DownloadCallback. The companion owns the
 * pool and the failed-id set, submits one task per file, and hands the resulting Futures to
 * manageFutures, which waits on all of them and cancels every one on the first failure.
 * SimpleDownloadCallback adds up the reported sizes against a total set separately.
 */
package app.configurator.launch

import com.google.common.collect.Sets
import com.talrerel.osmose.core.controller.errors.ModelErrorException
import com.talrerel.osmose.core.controller.errors.ModelErrors
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import app.item.factory.DataLayer
import com.talrerel.osmose.core.datalayer.cache.FilesToDownloadOnSubscribe
import com.talrerel.osmose.core.cache.download.DownloadMode
import app.download.DownloadCache
import app.download.DocumentKey
import com.talrerel.osmose.core.model.objects.server.BasePart
import text.Pair
import com.talrerel.osmose.core.controller.utils.ErrorActionMapper
import com.talrerel.osmose.core.controller.utils.ErrorActionMapper.Action as ErrorAction
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.util.ExceptionHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Holds only the key of one document; all the work happens in the DownloadTask built by download.
 */
class FileDownloader(private val toDownload: DocumentKey) {

    /**
     * Creates the task that downloads the file
     *
     * @param errorsAreFatal true if any error encountered shall stop everything, false otherwise
     */
    fun download(callback: DownloadCallback, errorsAreFatal: Boolean): Runnable =
        DownloadTask(this, callback, errorsAreFatal)

    interface DownloadCallback {
        fun onFileDownloaded(size: Long)
    }

    /**
     * The retry loop for one file; its exceptions escape run, so they reach whoever waits on the
     * Future returned when it was submitted to the pool.
     */
    private class DownloadTask constructor(
        private var downloader: FileDownloader?,
        private var callback: DownloadCallback?,
        private val errorsAreFatal: Boolean
    ) : Runnable {
        /**
         * Failed attempts so far; it is also passed to ErrorActionMapper.map so the mapping can
         * depend on how many retries were made.
         */
        private var attempts = 0

        override fun run() {
            try {
                while (true) {
                    try {
                        val toDownload = downloader!!.toDownload
                        // With no url nothing is fetched, yet the entry is still marked downloaded
                        // and its size is still reported.
                        if (toDownload.document.url() != null) {
                            DownloadCache.fileFor(toDownload, true)
                        }
                        val dataLayer = DataLayer.instance()
                        dataLayer.cacheManager().fileTable().markDownloaded(toDownload.dbId)
                        // The size is reported only after the table has been updated, so progress
                        // never counts a file the table does not yet show as done.
                        callback!!.onFileDownloaded(toDownload.size)
                        break
                    } catch (e: Exception) {
                        // result.first is the action to take and result.second the throwable to
                        // rethrow; first is overwritten just below when errorsAreFatal is set.
                        val result = ErrorActionMapper.map(e, true, attempts)
                        // Errors that would only be logged stop the download when they are fatal
                        if (errorsAreFatal) {
                            if (result.first == ErrorAction.DEBUG_LOG_AND_CONTINUE
                                || result.first == ErrorAction.LOG_AND_CONTINUE
                            ) {
                                result.first = ErrorAction.ERROR
                            }
                        }
                        when (result.first) {
                            // wrapOrThrow rethrows an Error as is and wraps a checked exception in
                            // a RuntimeException, so run can throw it without declaring it.
                            ErrorAction.ERROR, ErrorAction.SILENCE -> throw ExceptionHelper.wrapOrThrow(result.second)
                            ErrorAction.LOG_AND_CONTINUE -> {
                                val dataLayer = DataLayer.instance()
                                val documentId = downloader!!.toDownload.dbId
                                dataLayer.cacheManager().fileTable().markFailed(documentId)
                                // The failed file's size is still reported, so the summed progress
                                // can reach the total even when some files fail.
                                callback!!.onFileDownloaded(downloader!!.toDownload.size)
                                break
                            }
                            ErrorAction.DEBUG_LOG_AND_CONTINUE -> {
                                val dataLayer = DataLayer.instance()
                                val documentId = downloader!!.toDownload.dbId
                                dataLayer.cacheManager().fileTable().markFailed(documentId)
                                callback!!.onFileDownloaded(downloader!!.toDownload.size)
                                // Only this branch records the id in failedDocumentIds.
                                failedDocumentIds.add(
                                    downloader!!.toDownload.dbId
                                )
                                break
                            }
                            else -> Unit
                        }
                        // Checked before the increment: attempts 0, 1 and 2 each lead to a 10
                        // second wait and another try, and a fourth unsettled failure, seen with
                        // attempts at 3, is thrown, so a file gets at most four tries.
                        if (attempts >= MAX_ATTEMPTS) {
                            throw ExceptionHelper.wrapOrThrow(result.second)
                        }
                        ++attempts
                        try {
                            Thread.sleep(DELAY_ATTEMPTS_MILLIS)
                        } catch (interruption: InterruptedException) {
                            // An interrupt, such as the one shutdownNow or Future.cancel(true)
                            // sends, ends the loop without marking the file or calling the
                            // callback.
                            break
                        }
                    }
                }
            } finally {
                // Both references are dropped once run ends, whether it returned or threw, so the
                // pool does not keep the downloader or callback alive.
                downloader = null
                callback = null
            }
        }

        companion object {
            private const val MAX_ATTEMPTS = 3
            private const val DELAY_ATTEMPTS_MILLIS = 10000L
        }
    }

    /**
     * Pool threads call onFileDownloaded at the same time, so both methods are synchronized over
     * the two running totals.
     */
    class SimpleDownloadCallback(private val listener: SimpleDownloadListener) :
        DownloadCallback {
        private var downloadedSize: Long = 0
        private var totalSize: Long = 0

        /**
         * @param downloaded the size of the downloaded file
         */
        @Synchronized
        override fun onFileDownloaded(downloaded: Long) {
            // Sizes are summed even before the total is known; for example 300 bytes finished
            // before setTotalSize(1000) are reported as (1000, 300) by that call.
            downloadedSize += downloaded
            if (totalSize > 0) {
                listener.onProgress(totalSize, downloadedSize)
            }
        }

        @Synchronized
        internal fun setTotalSize(totalSize: Long) {
            // A total of zero or less turns progress reporting off until a positive total is set.
            this.totalSize = totalSize
            if (totalSize > 0) {
                listener.onProgress(totalSize, this.downloadedSize)
            }
        }

        interface SimpleDownloadListener {
            fun onProgress(totalSize: Long, downloadedSize: Long)
        }
    }

    companion object {
        var DOWNLOAD_PARALLEL_LIMIT = 6

        /**
         * The pool size is read only here, in start and in reset, so a new
         * DOWNLOAD_PARALLEL_LIMIT applies only after one of them.
         */
        internal var executor = Executors.newFixedThreadPool(DOWNLOAD_PARALLEL_LIMIT)

        /**
         * The ids of the failed documents kept for the debug report. Concurrent set because pool
         * threads add to it at the same time.
         */
        val failedDocumentIds: MutableSet<Long> = Sets.newConcurrentHashSet()

        /**
         * Same as [failedDocumentIds].
         */
        @JvmStatic
        fun failedDocumentIds(): MutableSet<Long> = failedDocumentIds

        /**
         * Reads the field at each call, so every submission goes to whichever pool start or reset
         * installed last.
         */
        private fun currentExecutor(): ExecutorService = executor

        /**
         * Sets the number of files downloaded at the same time, from the next [start] or [reset].
         */
        @JvmStatic
        fun configure(parallelLimit: Int) {
            DOWNLOAD_PARALLEL_LIMIT = parallelLimit
        }

        /**
         * Installs a pool of DOWNLOAD_PARALLEL_LIMIT download threads; downloads already
         * submitted finish on the previous pool.
         */
        @JvmStatic
        fun start() {
            // shutdown lets tasks already queued on the old pool run to the end while new ones go
            // to the new pool.
            executor.shutdown()
            executor = Executors.newFixedThreadPool(DOWNLOAD_PARALLEL_LIMIT)
        }

        /**
         * Stops every running or pending download and installs a fresh pool.
         */
        @JvmStatic
        fun reset() {
            // shutdownNow interrupts running tasks, which makes a task waiting between attempts
            // give up.
            executor.shutdownNow()
            executor = Executors.newFixedThreadPool(DOWNLOAD_PARALLEL_LIMIT)
        }

        /**
         * The prepared data is subscribed to on the computation scheduler, its files are
         * downloaded by DataPreparer, and the result is delivered on the computation scheduler.
         */
        fun downloadData(
            downloadCallback: SimpleDownloadCallback,
            preparedData: Single<Prepared3dData>
        ): Single<Prepared3dData> =
            preparedData
                .subscribeOn(Schedulers.computation())
                .flatMap(DataPreparer(downloadCallback))
                .observeOn(Schedulers.computation())

        /**
         * The step of [downloadData] that downloads the files of the prepared data, each one told
         * to [item], then gives the prepared data back.
         */
        class DataPreparer(val item: SimpleDownloadCallback) : Function<Prepared3dData, SingleSource<Prepared3dData>> {
            // The total is set before any file is submitted, so progress from the first finished
            // file is already reported against it.
            override fun apply(prepared: Prepared3dData): SingleSource<Prepared3dData> {
                item.setTotalSize(prepared.downloadSize())
                val futures = Flowable
                    .fromIterable(prepared.filesToDownload)
                    .map { FileDownloader(it) }
                    .map(FutureSubmitter(this))
                // Errors are turned into model errors here; the Boolean is dropped, so a silenced
                // failure still passes on the prepared data.
                return manageFutures(futures, true)
                    .map { prepared }
            }
        }

        /**
         * Calls reset first, so downloads still running on the old pool are interrupted before
         * this part's files are submitted.
         */
        fun downloadDataForPart(
            downloadCallback: SimpleDownloadCallback,
            preparedData: Single<Pair<List<BasePart<*>>, Prepared3dData>>
        ): Single<Pair<List<BasePart<*>>, Prepared3dData>> = preparedData
            .flatMap { preparedDataInstance ->
                reset()
                // The total is set here and again by DataPreparer with the same value.
                downloadCallback.setTotalSize(preparedDataInstance.second.downloadSize())
                downloadData(downloadCallback, Single.just(preparedDataInstance.second))
                    .map { preparedDataInstance }
            }

        @JvmStatic
        fun downloadAllFiles(
            downloadMode: DownloadMode,
            downloadCallback: DownloadCallback
        ): Pair<Long, Single<Boolean>> {
            // The size is read right away from the first column of the first row, or 0 when the
            // query has no row, while the downloads start only when the returned Single is
            // subscribed.
            val dataLayer = DataLayer.instance()
            val l = 0L
            val cursor = dataLayer.cacheManager().fileTable().sizeToDownload(
                dataLayer.fileTypes(downloadMode),
                dataLayer.fileCategories(downloadMode)
            )
            // use closes the cursor even when reading it throws.
            val dataToDownloadSize = cursor.use {
                if (cursor.moveToNext()) {
                    cursor.getLong(0)
                } else
                    l
            }

            // The files are gathered into one list, passed through the list transformer, and each
            // one is submitted with errorsAreFatal false, so errors that would only be logged mark
            // the file failed and the rest go on.
            return Pair(
                dataToDownloadSize, manageFutures(
                    Flowable
                        .create(FilesToDownloadOnSubscribe(dataLayer, downloadMode), BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.computation())
                        .toList()
                        .toFlowable()
                        .compose(
                            ListTransformers.OptimizedListTransformer()
                        )
                        .map { FileDownloader(it) }
                        .onBackpressureBuffer()
                        .map { currentExecutor().submit(it.download(downloadCallback, false)) as Future<*> },
                    false
                )
            )
        }

        /**
         * Returns true when every Future completed, false when the first failure maps to SILENCE,
         * and throws otherwise.
         */
        private fun manageFutures(
            futuresFlowable: Flowable<Future<*>>,
            convertToModelError: Boolean
        ): Single<Boolean> =
            futuresFlowable
                .toList()
                .map { futures ->
                    var ok = true
                    try {
                        // get blocks in list order, so a failure is seen only after the Futures
                        // before it have finished.
                        for (future in futures) {
                            future.get()
                        }
                    } catch (e: Exception) {
                        // cancel(true) interrupts tasks still running and removes queued ones, so
                        // one failure stops the whole batch.
                        for (future in futures) {
                            future.cancel(true)
                        }
                        // The attempt count -1 tells the mapper this is not a retry of a single
                        // file.
                        val result = ErrorActionMapper.map(e, true, -1)
                        val exception = result.second as Exception
                        // When convertToModelError is set, an exception that is not already a
                        // model error is wrapped in ModelErrorException; otherwise it is rethrown
                        // unchanged.
                        if (result.first != ErrorAction.SILENCE) {
                            if (convertToModelError && !ModelErrors.isModelError(exception)) {
                                throw ModelErrorException(exception)
                            } else {
                                throw exception
                            }
                        } else {
                            // A silenced failure still cancels every Future but completes the
                            // Single with false instead of an error.
                            ok = false
                        }
                    }
                    ok
                }
                .subscribeOn(Schedulers.io())
    }
}
