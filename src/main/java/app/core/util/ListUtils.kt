package app.core.util

/**
 * Helpers on lists.
 */
object ListUtils {
    /** Sorts [list] in place, in its elements' natural order. */
    @JvmStatic
    fun <T : Comparable<T>> sort(list: MutableList<T>) {
        list.sort()
    }

    /** A list holding only [item]. */
    fun <T> singleton(item: T): List<T> = listOf(item)
}
