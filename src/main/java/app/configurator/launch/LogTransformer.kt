package app.configurator.launch

import android.util.Log
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import org.reactivestreams.Publisher
import java.util.concurrent.atomic.AtomicLong

/**
 * Logs the life of a flowable under [message]: its start, its end with the number of items and
 * the time taken, or its failure. The items pass through unchanged.
 *
 * @param logItems also logs every item as it passes
 */
class LogTransformer<T : Any>(
    private val message: String,
    private val logItems: Boolean,
) : FlowableTransformer<T, T> {

    override fun apply(upstream: Flowable<T>): Publisher<T> = Flowable.defer {
        // Counted per subscription, so a flowable subscribed again logs its own run.
        val count = AtomicLong()
        val start = System.currentTimeMillis()
        upstream
            .doOnSubscribe { Log.d(TAG, "$message: started") }
            .doOnNext { item ->
                count.incrementAndGet()
                if (logItems) Log.d(TAG, "$message: $item")
            }
            .doOnComplete {
                Log.d(TAG, "$message: ${count.get()} items in ${System.currentTimeMillis() - start} ms")
            }
            .doOnError { error -> Log.w(TAG, "$message: failed after ${count.get()} items", error) }
    }

    private companion object {
        const val TAG = "Api"
    }
}
