/*
 * Decides, for each error of a flowable, whether it is retried after a delay, silenced or
 * propagated. apply flat-maps every incoming error through a RetryHandler, which counts attempts
 * in retryCount and asks the companion classifyError for an action. classifyError unwraps and
 * translates the error, then checks it against interruption, connection, timeout, version, server,
 * client and HTTP kinds in a fixed order, and the first match decides. retryCount lives on the
 * instance, so attempts are counted across every error this instance sees, and the shown code
 * never resets it.
 */
package app.configurator.launch

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import app.analytics.events.AppContextHolder
import app.sender.DebugReportManager
import app.sender.NetworkChecker
import com.talrerel.osmose.core.controller.errors.CancelledError
import com.talrerel.osmose.core.controller.errors.ClientError
import com.talrerel.osmose.core.controller.errors.NoConnectionError
import com.talrerel.osmose.core.controller.errors.ServerError
import com.talrerel.osmose.core.controller.errors.TimeoutError
import com.talrerel.osmose.core.controller.exceptions.ExceptionUtils as ErrorUtils
import com.talrerel.osmose.core.controller.exceptions.HttpException as HttpStatusError
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import java.io.InterruptedIOException
import java.util.concurrent.RejectedExecutionException
import org.reactivestreams.Publisher
import text.Pair

/**
 * Decides, for each error of a flowable, whether it is retried after a delay, silenced or
 * propagated.
 *
 * @param logValue A name or id that will be printed in logs, for debugging purposes.
 * @param isFileDownload `true` if subject is about downloading a file, `false` for everything
 *     else.
 */
internal class RetryObservable(
    val logValue: String,
    val isFileDownload: Boolean
) : Function<Flowable<Throwable>, Publisher<*>> {
    /**
     * Whether a [Throwable] should be retried, or returned as an error. And if error, which one.
     */
    internal enum class RetryActions {
        /**
         * RetryHandler checks only for ERROR and SILENCE, so the two logging actions and RETRY all
         * lead to a delayed retry while attempts remain.
         */
        DEBUG_LOG_AND_CONTINUE, LOG_AND_CONTINUE, ERROR, RETRY, SILENCE
    }

    val maxRetries = 3
    val retryDelayMillis = 10000
    /**
     * RetryHandler raises this before each classification, so the first error is seen as attempt
     * 1.
     */
    var retryCount = 0

    /**
     * Each access builds a new handler, but every handler reads and raises the counters of this
     * instance.
     */
    private val retryHandler: RetryHandler
        get() = RetryHandler(this)

    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*> {
        // delayErrors is false, so an error from any handler publisher ends the merged flow at
        // once; maxConcurrency and prefetch both use the default buffer size.
        return throwableFlowable.flatMap(
            retryHandler,
            false,
            Flowable.bufferSize(),
            Flowable.bufferSize()
        )
    }

    companion object {
        /**
         * Maps an error to the action to take.
         *
         * @return the action to take, along with the translated error.
         */
        fun classifyError(
            errorNotificationParam: Throwable,
            isFileDownload: Boolean,
            currentRetry: Int
        ): Pair<RetryActions, Throwable> {
            val tracker = AppContextHolder.AnalyticsTracker.errorHandler()
            // This is true on the third attempt, which matches maxRetries 3. It is passed to the
            // translation step, and it makes file downloads stop retrying.
            val finalError = currentRetry < 0 || currentRetry == 3
            val originalError = ErrorUtils.unwrap(errorNotificationParam)
            val originalClass = originalError.javaClass
            // The comparison is on the exact class, so a subclass of these exceptions is not
            // silenced and goes on to translation.
            if (originalClass == InterruptedIOException::class.java || originalClass == InterruptedException::class.java || originalClass == RejectedExecutionException::class.java) {
                // Interruptions and rejected executions are silenced
                System.err.println("Silenced error will print stacktrace")
                originalError.printStackTrace()
                return Pair(RetryActions.SILENCE, originalError)
            }
            val catalogError: Throwable = tracker.translate(originalError, isFileDownload, finalError)
            if (!isFileDownload) {
                // Outside file downloads, connection and timeout errors are not retried
                if (NoConnectionError.matches(catalogError)) {
                    return Pair(RetryActions.ERROR, catalogError)
                }
                if (TimeoutError.matches(catalogError)) {
                    return Pair(RetryActions.ERROR, catalogError)
                }
            }
            // Version, server and client errors are returned as errors whatever the kind of
            // request.
            if (BadVersionException.isBadVersionError(catalogError)) {
                return Pair(RetryActions.ERROR, catalogError)
            }
            if (ServerError.matches(catalogError)) {
                return Pair(RetryActions.ERROR, catalogError)
            }
            if (ClientError.matches(catalogError)) {
                return Pair(RetryActions.ERROR, catalogError)
            }
            // Other errors
            val case404: RetryActions = if (isFileDownload) {
                // For file downloads, errors of these kinds get a logging action chosen by the
                // debug download flag, and for other requests they are errors. For example, a 404
                // on a file download gives LOG_AND_CONTINUE when the flag is off.
                if (DebugReportManager.debugDownloadEnabled) {
                    RetryActions.DEBUG_LOG_AND_CONTINUE
                } else {
                    RetryActions.LOG_AND_CONTINUE
                }
            } else {
                RetryActions.ERROR
            }
            // For file downloads this retries until the final attempt and then falls back to the
            // logging action; other requests get ERROR.
            val default404: RetryActions = if (isFileDownload) {
                if (finalError) {
                    case404
                } else {
                    RetryActions.RETRY
                }
            } else {
                RetryActions.ERROR
            }
            // Any error of these kinds takes the action computed for case404, with no network
            // check.
            return if (catalogError is BadVersionException || catalogError is ClientError || catalogError is TimeoutError || catalogError is HttpStatusError && catalogError.code == 404 || catalogError is ServerError || catalogError is NoConnectionError || catalogError is SQLiteConstraintException) {
                Pair(case404, catalogError)
            } else if (catalogError is CancelledError) {
                // A cancelled request is retried on file downloads until its final attempt.
                Pair(default404, catalogError)
            } else if (catalogError is HttpStatusError) {
                val httpStatusError: HttpStatusError = catalogError
                when (httpStatusError.code) {
                    404 -> Pair(case404, catalogError)
                    // A 500 is logged under the CacheService tag and is then handled like a
                    // cancellation.
                    500 -> {
                        Log.e(
                            "CacheService",
                            "Server error",
                            catalogError
                        )
                        Pair(default404, catalogError)
                    }
                    else -> {
                        // Other HTTP statuses are retried only while a network connection is
                        // reported, and are propagated otherwise.
                        Pair(
                            if (NetworkChecker.isNetworkConnected(tracker.context)) RetryActions.RETRY else RetryActions.ERROR,
                            catalogError
                        )
                    }
                }
            } else {
                // Any remaining error uses the same choice, which depends on the network
                // connection.
                Pair(
                    if (NetworkChecker.isNetworkConnected(tracker.context)) RetryActions.RETRY else RetryActions.ERROR,
                    catalogError
                )
            }
        }
    }
}
