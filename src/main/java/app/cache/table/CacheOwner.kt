package app.cache.table

/**
 * Holds the cache whose database the furniture search rows are written to.
 */
internal interface CacheOwner {

    /** The cache whose database receives the rows. */
    val cache: BaseCache
}
