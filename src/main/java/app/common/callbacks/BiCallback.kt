package app.common.callbacks

/** Called with two values. */
fun interface BiCallback<A, B> {
    /** Handles [first] and [second]. */
    fun call(first: A, second: B)
}
