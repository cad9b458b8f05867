/*
 * Turns an Observable into a Flow: each collection subscribes a Listener that feeds the channel,
 * closes it on completion, and disposes the subscription once collection stops.
 */
package app.flow

import com.talrerel.gwtasync.rx.Listener
import com.talrerel.gwtasync.rx.Observable
import com.talrerel.gwtasync.rx.Subscribable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

fun <T> Observable<T>.toFlow() = channelFlow {
    val disposable = (this@toFlow as Subscribable<T>).subscribe(object : Listener<T>() {
        override fun onNext(value: T) {
            // The unlimited buffer is fused into channelFlow, so trySend fails only once the
            // channel is closed or cancelled.
            trySend(value)
        }

        override fun onComplete() {
            close()
        }
    })
    awaitClose { disposable.dispose() }
}.buffer(Channel.UNLIMITED)
