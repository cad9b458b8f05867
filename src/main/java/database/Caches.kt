package database

import app.cache.table.manager.CacheManager
import database.managers.cache.CacheManagerImpl

/**
 * The caches of server data kept by the application.
 */
object Caches {

    /**
     * The catalogue cache (catalog_cache.db): catalogs, categories, furniture and what they use.
     * Its manager is also the schema of the file, to register as the catalog database.
     */
    object FurnitureCache {
        private val manager = CacheManagerImpl()

        /**
         * The manager of the catalogue cache tables.
         */
        fun manager(): CacheManager = manager
    }
}
