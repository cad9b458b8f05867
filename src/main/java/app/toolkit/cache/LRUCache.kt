/*
 * Bounded cache that pairs an access-ordered LinkedHashMap of keys with a plain value map. The key
 * map's eviction hook also deletes the evicted key's value, which keeps both maps in step.
 */
package app.toolkit.cache

/** Limits cache size by simple [maxSize] */
class LRUCache<KEY, CONTENT>(val maxSize: Int) {

    /** Contains [KEY] that was used */
    private val keyMap = object : LinkedHashMap<KEY, Boolean>(maxSize, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<KEY, Boolean>): Boolean {
            // Example: with maxSize 2, set a, set b, get a, then set c evicts b.
            val shouldBeRemoved = size > maxSize
            if (shouldBeRemoved) {
                data.remove(eldest.key)
            }
            return shouldBeRemoved
        }


    }

    /** Contains all [CONTENT] */
    private val data = mutableMapOf<KEY, CONTENT>()


    /** removes all values */
    fun clear() {
        keyMap.clear()
        data.clear()
    }

    operator fun get(key: KEY): CONTENT? {
        // The result is discarded; reading an access-ordered map moves the key to the most recent
        // position.
        keyMap[key]

        return data[key]
    }

    operator fun set(key: KEY, value: CONTENT) {
        data[key] = value
        keyMap[key] = true
    }

    @Suppress("UNCHECKED_CAST")
    fun get(key: KEY, loader: () -> CONTENT): CONTENT {
        if (data.containsKey(key)) {
            keyMap[key]
            return data[key] as CONTENT
        }

        return loader()
            .apply { set(key, this) }
    }
}
