/*
 * Adapts a Kotlin error callback to an RxJava error Consumer.
 */
package app.sender

import io.reactivex.rxjava3.functions.Consumer

class ErrorCallbackConsumer(val onError: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onError(t)
    }
}
