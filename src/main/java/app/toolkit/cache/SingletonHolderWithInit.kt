/*
 * Uses the same double-checked lazy pattern as LazyValue, but the creator takes an argument. Only
 * the first get's argument is used, and later arguments are ignored. getValue requires that get
 * has already run; otherwise it throws.
 */
package app.toolkit.cache

/** Typical lazy value, created from an argument on first access. */
open class SingletonHolderWithInit<T, A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var value: T? = null

    fun getValue(): T {
        return this.value!!
    }

    fun get(arg: A): T {
        val cache = value
        if (cache != null) return cache

        return synchronized(this) {
            var cache = value
            if (cache == null) {
                cache = creator!!(arg)
                value = cache
                creator = null
            }
            cache as T
        }
    }
}
