/*
 * Reads and writes a fixed set of typed preference entries kept in a "preferences" database table.
 * Each Preference pairs a storage key with a PreferenceType. Every read or save first checks that
 * the caller used the accessor for that type, and throws IllegalArgumentException if not. Saves go
 * to the DatabasePreferencesProvider taken from the shared Databases storage. Reads select the
 * value column for the key and pass the first row, if there is one, to a callback.
 */
package app.data.project

import app.cache.provider.runtime.PreferencesProvider
import app.database.cart.DatabasePreferencesProvider
import app.database.cart.StorageManager
import app.database.refresh.Cursor2
import app.database.refresh.QueryBuilder
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import database.Databases

/**
 * Set of [DataLayer] to work with preferences.
 */
class PreferencesData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * The type of each entry decides which read and save overloads may be used with it, and the
     * internal key is the row key in the table.
     */
    enum class Preference(internal val internalKey: String, internal val type: PreferenceType) {
        /**
         * Id of the selected secondary user.
         */
        SELECTED_SECONDARY_USER_ID("selected_secondary_user_id", PreferenceType.STRING),
        NEXT_RATING_POP_UP_DATE("next_rating_popup_date", PreferenceType.STRING),
        START_COUNT("start_count", PreferenceType.INT)
    }

    /**
     * Fetched again on every call, and the cast assumes the shared storage is a StorageManager,
     * otherwise it throws ClassCastException.
     */
    private fun provider(): PreferencesProvider {
        return (Databases.instance.storage() as StorageManager).preferences()
    }

    enum class PreferenceType { INT, STRING }

    fun readString(key: Preference): String? {
        if (key.type !== PreferenceType.STRING) {
            throw IllegalArgumentException(
                "Cannot read  " + key.internalKey + " as a string," +
                    " because it's an " + key.type
            )
        }
        // Stays null when no row matches the key, so a preference that was never stored reads as
        // null.
        var result: String? = null
        read(key) { dbResult -> result = dbResult.getString(0) }
        return result
    }

    fun save(key: Preference, value: String?) {
        if (key.type !== PreferenceType.STRING) {
            throw IllegalArgumentException(
                "Cannot store " + key.internalKey + " as a string," +
                    " because it's an " + key.type
            )
        }
        (provider() as DatabasePreferencesProvider).save(key.internalKey, key.type, value)
    }

    fun readInt(key: Preference, defaultValue: Int): Int {
        if (key.type !== PreferenceType.INT) {
            throw IllegalArgumentException(
                "Cannot read  " + key.internalKey + " as an int," +
                    " because it's an " + key.type
            )
        }
        var result: Int? = null
        read(key) { dbResult -> result = dbResult.getInt(0) }
        // Falls back to defaultValue when no row matches, so START_COUNT read with a default of 0
        // before any save returns 0.
        return result ?: defaultValue
    }

    fun save(key: Preference, value: Int?) {
        if (key.type !== PreferenceType.INT) {
            throw IllegalArgumentException(
                "Cannot store " + key.internalKey + " as an int," +
                    " because it's an " + key.type
            )
        }
        (provider() as DatabasePreferencesProvider).save(key.internalKey, key.type, value)
    }

    /**
     * Queries the stored value of [key] and hands the cursor to [callback] when a row exists.
     */
    private fun read(key: Preference, callback: (DataCursor) -> Unit) {
        val provider = provider() as DatabasePreferencesProvider
        val database = provider.database()
        val query = QueryBuilder.create(50)
        query.select("preferences", false, "value")
        query.from("preferences")
        query.where("preferences", "key", key.internalKey)
        val sql = query.toString()
        val columnType = when (key.type) {
            PreferenceType.INT -> Cursor2.ColumnType.INT
            PreferenceType.STRING -> Cursor2.ColumnType.STRING
        }
        val result = database.query(sql, columnType)
        result.use {
            // Only the first row is used, and use closes the cursor even if the callback throws.
            if (it.moveToNext()) {
                callback(it)
            }
        }
    }
}
