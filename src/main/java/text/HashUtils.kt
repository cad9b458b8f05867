package text

/**
 * Null-safe helpers for equality, hash codes and ordering.
 */
object HashUtils {
    /**
     * Whether [first] and [second] are both null or equal.
     */
    @JvmStatic
    fun equal(first: Any?, second: Any?): Boolean = first == second

    /**
     * Folds [value] into the running hash [hash]: 31 times the hash plus the value's hash code (0
     * for null).
     */
    @JvmStatic
    fun hash(hash: Int, value: Any?): Int = 31 * hash + (value?.hashCode() ?: 0)

    /**
     * Compares two values in their natural order; null comes before any value and two nulls are
     * equal.
     */
    @JvmStatic
    fun <T : Comparable<T>> compare(first: T?, second: T?): Int = when {
        first === second -> 0
        first == null -> -1
        second == null -> 1
        else -> first.compareTo(second)
    }

    /**
     * Whether [collection] holds at least one of [values].
     */
    @JvmStatic
    fun containsAny(collection: Collection<*>, values: Collection<*>): Boolean =
        values.any { it in collection }
}
