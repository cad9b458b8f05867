package database

import app.database.cart.StorageManager

/**
 * The two database files of the app: the catalog cache and the local storage.
 */
class Databases(private val catalog: BaseDatabase, private val storage: BaseDatabase) {

    /**
     * The catalog cache, filled from the server.
     */
    fun catalog(): BaseDatabase = catalog

    /**
     * The local storage of the user's data.
     */
    fun storage(): BaseDatabase = storage

    companion object {
        /**
         * The databases of the app: the catalogue cache's manager and the local storage's.
         */
        val instance = Databases(Caches.FurnitureCache.manager() as BaseDatabase, StorageManager())
    }
}
