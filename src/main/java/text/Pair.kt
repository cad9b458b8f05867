package text

/**
 * Two values held together. Both are mutable, so a caller can fill a result pair in place.
 */
data class Pair<A, B>(
    /** The first value. */
    @JvmField var first: A,
    /** The second value. */
    @JvmField var second: B,
)
