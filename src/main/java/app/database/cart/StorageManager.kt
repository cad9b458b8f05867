package app.database.cart

import app.database.Database

/**
 * Gives the storages of the local database their [database] and its transactions.
 */
internal class StorageManager(val database: Database) {

    /**
     * Runs [action] in one transaction of [database].
     */
    fun runInTransaction(action: () -> Unit) {
        database.executeInTransaction(action)
    }
}
