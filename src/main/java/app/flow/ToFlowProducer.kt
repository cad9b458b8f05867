package app.flow

import app.reactive.Listener
import app.reactive.Observable
import app.reactive.Subscribable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow

fun <T> Observable<T>.toFlow() = channelFlow {
    // Throws ClassCastException if this Observable does not also implement Subscribable.
    val disposable = (this@toFlow as Subscribable<T>).subscribe(object : Listener<T> {
        override fun onNext(value: T) {
            offer(value)
        }

        override fun onComplete() {
            close()
        }
    })
    // Suspends until the collector cancels or onComplete closes the channel, then disposes the
    // subscription.
    awaitClose { disposable.dispose() }
}
