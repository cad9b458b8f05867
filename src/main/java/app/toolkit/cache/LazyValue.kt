/*
 * Builds the value lazily with double-checked locking. The volatile read skips the lock once the
 * value is set, and creator is released after its one successful call.
 */
package app.toolkit.cache

/** Typical lazy value. */
open class LazyValue<T>(creator: () -> T) {

    private var creator: (() -> T)? = creator

    @Volatile
    private var value: T? = null

    fun get(): T {
        val cache = value
        if (cache != null) return cache

        return synchronized(this) {
            var cache = value
            if (cache == null) {
                cache = creator!!()
                value = cache
                creator = null
            }
            cache as T
        }
    }
}
