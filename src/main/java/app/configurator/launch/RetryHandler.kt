/*
 * Turns one error notification into the publisher that decides what happens to it, counting the
 * error on the shared RetryObservable. ERROR emits the translated error and SILENCE completes
 * empty. Every other action waits retryDelayMillis and then emits, while the count stays below
 * maxRetries; after that the error is propagated.
 */
package app.configurator.launch

import app.configurator.launch.RetryObservable.RetryActions
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher
import text.Pair

internal class RetryHandler(private val retryObservable: RetryObservable) :
    Function<Throwable, Publisher<Long>> {
    override fun apply(errorNotification: Throwable): Publisher<Long> {
        // The count is raised before classifyError, so the classification sees the current
        // attempt. With maxRetries 3, the first error makes it 1 and the second 2, and both are
        // delayed; the third makes it 3, fails 3 < 3 and is propagated.
        retryObservable.retryCount++
        val result: Pair<RetryActions, Throwable> =
            RetryObservable.classifyError(errorNotification, retryObservable.isFileDownload, retryObservable.retryCount)
        return if (result.first === RetryActions.ERROR) {
            Flowable.error(result.second)
        } else if (result.first === RetryActions.SILENCE) {
            Flowable.empty()
        } else if (retryObservable.retryCount < retryObservable.maxRetries) {
            // return a delayed cold observable so that when subscribers consume it, they get the
            // notification after the delay
            System.err.println(
                "RetryObservable : Retry ${retryObservable.retryCount} in ${retryObservable.retryDelayMillis}ms (${retryObservable.logValue})"
            )
            System.err.println("RetryObservable : Will print stacktrace of retry cause :")
            result.second.printStackTrace()
            // The timer emits a single 0L once the delay has passed.
            Flowable.timer(retryObservable.retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
        } else {
            // Retries exhausted: propagate the error
            Flowable.error(result.second)
        }
    }
}
