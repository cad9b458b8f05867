package text.function

/**
 * A function of one value.
 */
fun interface Func1<A, R> {
    /**
     * The result for [value].
     */
    fun apply(value: A): R
}
