/*
 * Base for storages that create and drop their own tables, running transactions and reaching the
 * database through the shared StorageManager.
 */
package app.database.cart

import app.database.Database
import app.item.factory.DataLayer

internal abstract class BaseStorage(
    val storageManager: StorageManager,
    dataLayerType: DataLayer.DataLayerType?,
) {
    internal abstract fun create()

    internal abstract fun empty()

    fun runInTransaction(action: () -> Unit) {
        storageManager.runInTransaction(action)
    }

    fun getDatabase(): Database {
        return storageManager.database
    }
}
