package app.data.access

import app.cache.provider.model.TagProvider
import app.cache.table.TagCache
import app.item.factory.DataLayer

/**
 * The app's entry to the catalogue cache's objects that no data layer keeps.
 */
object Repositories {
    /** The tags of the catalogue cache. */
    @JvmStatic
    fun tags(): TagProvider = TagCache(DataLayer.instance().cacheManager(), null)
}
