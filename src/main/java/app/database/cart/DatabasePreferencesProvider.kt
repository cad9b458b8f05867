package app.database.cart

import app.cache.provider.runtime.PreferencesProvider
import app.data.project.PreferencesData.PreferenceType
import app.database.Database
import app.database.refresh.ContentValues2
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer

/**
 * The preferences of the local database: one row of the `preferences(key, value)` table per key.
 */
internal class DatabasePreferencesProvider(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer), PreferencesProvider {

    /** The preferences table is created by [StorageManager.onCreate] itself. */
    override fun create() {
        getDatabase().execStatement("CREATE TABLE IF NOT EXISTS preferences (key TEXT PRIMARY KEY, value TEXT)")
    }

    override fun empty() {
        getDatabase().execStatement("DROP TABLE IF EXISTS preferences")
    }

    /** The database the preferences are read from. */
    fun database(): Database = getDatabase()

    /**
     * Stores [value] under [key], replacing the previous value; a null value is stored as null.
     * [type] is the type the value is read back as.
     */
    fun save(key: String, type: PreferenceType, value: Any?) {
        val row = ContentValues2()
        row.put("key", key)
        when (type) {
            PreferenceType.INT -> row.put("value", value as Int?)
            PreferenceType.STRING -> row.put("value", value as String?)
        }
        runInTransaction {
            getDatabase().delete2("preferences", QueryBuilder.equalsClause("preferences", "key", key))
            getDatabase().insert("preferences", row)
        }
    }
}
