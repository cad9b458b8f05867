package text.function

/**
 * A function of two values.
 */
fun interface Func2<A, B, R> {
    /**
     * The result for [first] and [second].
     */
    fun apply(first: A, second: B): R
}
