package app.configurator.launch

import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Flows a list as separate flowable elements, removing each element from the list once emitted.
 *
 * @param <T> Mono collection object type.
 */
internal class ListEmitter<T : Any>(private val list: MutableList<T>) : FlowableOnSubscribe<T> {
    /**
     * Converts a list of [T] to a flow of elements [T].
     *
     * @param emitter The outgoing observable towards the subscriber.
     */
    @Throws(Exception::class)
    override fun subscribe(emitter: FlowableEmitter<T>) {
        try {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                // Cancel requested : do not handle output
                if (emitter.isCancelled()) {
                    // After a cancellation, the elements not yet sent stay in the list.
                    break
                }
                emitter.onNext(iterator.next())
                // Sent elements are removed from the caller's list. A list that rejects remove()
                // fails after its first element is sent, and that failure goes to onError.
                iterator.remove()
            }
        } catch (exception: Exception) {
            // Don't report the error if cancellation was requested.
            if (!emitter.isCancelled()) {
                // Nothing is reported once cancelled. onComplete below is still reached after an
                // error.
                emitter.onError(exception)
            }
        }
        if (!emitter.isCancelled()) {
            emitter.onComplete()
        }
    }
}
