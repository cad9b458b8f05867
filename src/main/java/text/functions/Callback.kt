package text.functions

/**
 * Receives one value, typically a result or an error, once an operation is over.
 */
fun interface Callback<T> {
    /**
     * Handles [value].
     */
    fun call(value: T)
}
