package app.item.factory

import app.cache.table.manager.CacheManager

/**
 * A data layer: reads one kind of item from the cache tables and builds the model objects.
 *
 * @property instance the registry the data layer belongs to, through which it reaches the other
 * data layers.
 */
abstract class BaseDataLayer(protected val instance: DataLayer) {

    /**
     * Forgets the items kept in memory, so that the next reads query the cache tables again.
     * Data layers that keep nothing have nothing to forget.
     */
    open fun invalidate() {
    }

    /**
     * Called once the table the data layer reads has been emptied or dropped: what was kept from
     * it is forgotten.
     */
    fun deleteTable() {
        invalidate()
    }

    /**
     * The manager of the cache tables the data layer reads.
     */
    protected fun cacheManager(): CacheManager = instance.cacheManager()
}
