package app.sender

import io.reactivex.rxjava3.functions.Consumer

/** Forwards errors to the handler's error callback. */
class ErrorConsumer<T : Any>(val action: ConfigurationHandler) : Consumer<T> {

    override fun accept(t: T) {
        // Only Throwable values may arrive here; anything else fails the cast with
        // ClassCastException.
        action.onError(t as Throwable)
    }
}
