package app.sender

import n1.b.a.e.f

class ErrorCallbackConsumer(val onError: (Throwable) -> Unit) : f<Throwable> {
    override fun accept(t: Throwable) {
        // Each throwable is passed unchanged to onError.
        onError(t)
    }
}
