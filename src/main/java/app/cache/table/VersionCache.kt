/*
 * Keeps the server's configuration record in a local table: a single row with the fixed _id 1,
 * holding three URL strings and nineteen feature flags. add rejects API items whose version number
 * is too high and merges each field with the Version that DataLayer already holds. When no Version
 * is held, add returns the row as an insert list; otherwise it updates the stored row itself and
 * returns an empty list. fetchVersion reads that row back with typed columns. The merge rules live
 * in asStringOrNull and asBoolWithDefault, and several flags read API keys that differ from their
 * column names.
 */
package app.cache.table

import app.cache.provider.model.VersionProvider
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Version
import io.reactivex.rxjava3.core.Flowable
import text.Pair

class VersionCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseCache(cacheManager, dataLayer), VersionProvider {

    override fun tableName(): String = "version"

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun create() {
        database.execStatement(
            "CREATE TABLE version (" +
                "_id INTEGER PRIMARY KEY," +
                "displayed_marker_url VARCHAR," +
                "marker_url VARCHAR," +
                "video_url VARCHAR," +
                "display_advanced_settings BOOLEAN," +
                "display_cart BOOLEAN," +
                "display_main_categories BOOLEAN," +
                "display_poic BOOLEAN," +
                "display_poii BOOLEAN," +
                "display_primary_button BOOLEAN," +
                "display_projects BOOLEAN," +
                "display_secondary_button BOOLEAN," +
                "display_web_link_in_3d BOOLEAN," +
                "display_wip BOOLEAN," +
                "enable_ar_on_room BOOLEAN," +
                "enable_default_shade_category BOOLEAN," +
                "enable_i3db_version BOOLEAN," +
                "enable_interactive_menu BOOLEAN," +
                "enable_multimeuble BOOLEAN," +
                "enable_multimeuble_without_room BOOLEAN," +
                "enable_poi_hiding BOOLEAN," +
                "enable_pro_app BOOLEAN," +
                "enable_user_captures BOOLEAN " +
                ")"
        )
    }

    /**
     * Dropping means create must run before add can insert again. add still takes the update path
     * whenever DataLayer reports a stored Version, whatever the table holds.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS ${tableName()}")
        } else {
            database.delete2(tableName(), null)
        }
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { versionContent ->
            val row = ContentValues2()
            val rows = mutableListOf<ContentValues2>()

            // Fixed ID: the table holds a single row that gets updated.
            row.put("_id", 1L)

            // The !! throws a NullPointerException when the item has no version number. Any value
            // above 6, for example 7, aborts the stream with BadVersionException carrying the
            // localized message.
            val version = versionContent.getLong("version")!!
            if (version > 6) {
                throw BadVersionException(Model.instance().text(Strings.BAD_VERSION))
            }

            // This is read on every emission, so the merge and the insert-or-update choice below
            // depend on what DataLayer holds at that moment, not on the table contents.
            val currentVersion = DataLayer.instance().currentVersion()

            // Strings
            row.put(
                "displayed_marker_url",
                asStringOrNull(versionContent, currentVersion, "displayed_marker_url") { it.displayedMarkerUrl() }
            )
            row.put(
                "marker_url",
                asStringOrNull(versionContent, currentVersion, "marker_url") { it.markerUrl() }
            )
            row.put(
                "video_url",
                asStringOrNull(versionContent, currentVersion, "video_url") { it.videoUrl() }
            )

            // Booleans
            row.put(
                "display_advanced_settings",
                asBoolWithDefault(versionContent, currentVersion, "display_advanced_settings", false) {
                    it.displayAdvancedSettings()
                }
            )
            // display_cart defaults to true when the key gives no value. With a stored Version
            // holding true, the column stays true even if the API sends false.
            row.put(
                "display_cart",
                asBoolWithDefault(versionContent, currentVersion, "display_cart", true) {
                    it.displayCart()
                }
            )
            row.put(
                "display_main_categories",
                asBoolWithDefault(versionContent, currentVersion, "display_main_categories", false) {
                    it.displayMainCategories()
                }
            )
            row.put(
                "display_poic",
                asBoolWithDefault(versionContent, currentVersion, "display_poic", true) {
                    it.displayPoic()
                }
            )
            row.put(
                "display_poii",
                asBoolWithDefault(versionContent, currentVersion, "display_poii", true) {
                    it.displayPoii()
                }
            )
            row.put(
                "display_primary_button",
                asBoolWithDefault(versionContent, currentVersion, "display_primary_button", true) {
                    it.displayPrimaryButton()
                }
            )
            // This column is fed by the API key projects, not display_projects.
            row.put(
                "display_projects",
                asBoolWithDefault(versionContent, currentVersion, "projects", false) {
                    it.displayProjects()
                }
            )
            row.put(
                "display_secondary_button",
                asBoolWithDefault(versionContent, currentVersion, "display_secondary_button", true) {
                    it.displaySecondaryButton()
                }
            )
            row.put(
                "display_web_link_in_3d",
                asBoolWithDefault(versionContent, currentVersion, "display_web_link_in_3d", false) {
                    it.displayWebLinkIn3d()
                }
            )
            row.put(
                "display_wip",
                asBoolWithDefault(versionContent, currentVersion, "display_wip", false) {
                    it.displayWip()
                }
            )

            // Here and below several columns read keys without their column prefix, such as
            // ar_on_room, interactive_menu, multimeuble, pro_app and allow_user_captures. Renaming
            // a column therefore does not change the key it reads.
            row.put(
                "enable_ar_on_room",
                asBoolWithDefault(versionContent, currentVersion, "ar_on_room", true) {
                    it.enableArOnRoom()
                }
            )
            // enable_default_shade_category is fed by the display_shade_product_range key and
            // defaults to false.
            row.put(
                "enable_default_shade_category",
                asBoolWithDefault(versionContent, currentVersion, "display_shade_product_range", false) {
                    it.enableDefaultShadeCategory()
                }
            )
            row.put(
                "enable_i3db_version",
                asBoolWithDefault(versionContent, currentVersion, "enable_i3db_version", false) {
                    it.enableI3dbVersion()
                }
            )

            row.put(
                "enable_interactive_menu",
                asBoolWithDefault(versionContent, currentVersion, "interactive_menu", true) {
                    it.enableInteractiveMenu()
                }
            )
            row.put(
                "enable_multimeuble",
                asBoolWithDefault(versionContent, currentVersion, "multimeuble", false) {
                    it.enableMultimeuble()
                }
            )
            row.put(
                "enable_multimeuble_without_room",
                asBoolWithDefault(versionContent, currentVersion, "multimeuble_without_room", true) {
                    it.enableMultimeubleWithoutRoom()
                }
            )
            row.put(
                "enable_poi_hiding",
                asBoolWithDefault(versionContent, currentVersion, "enable_poi_hiding", false) {
                    it.enablePoiHiding()
                }
            )
            row.put(
                "enable_pro_app",
                asBoolWithDefault(versionContent, currentVersion, "pro_app", false) {
                    it.enableProApp()
                }
            )
            row.put(
                "enable_user_captures",
                asBoolWithDefault(versionContent, currentVersion, "allow_user_captures", false) {
                    it.enableUserCaptures()
                }
            )

            // The list holds only this one row, always with _id 1, so the table never gains a
            // second row through add.
            rows.add(row)
            val insertList = DBInsertList(tableName(), rows)

            // If we already had a version stored, we update it, otherwise we simply insert it.
            if (currentVersion != null) {
                // The update runs as a side effect inside map, before downstream sees the item.
                // The empty DBInsertList returned next keeps the stream's element type while
                // leaving nothing to insert.
                database.update(
                    listOf(insertList),
                    QueryBuilder.equalsClause(tableName(), "_id", 1L)
                )
                DBInsertList(tableName(), emptyList())
            } else {
                insertList
            }
        }

    /**
     * The column types must follow the CREATE TABLE order: _id, then the three URL strings, then
     * the nineteen booleans. Adding a column means updating both places.
     */
    fun fetchVersion() = QueryBuilder.create(30).apply {
        select(tableName(), false)
        from(tableName())
    }.run {
        database.query(
            toString(),
            *arrayOf(
                ColumnType.LONG,
                ColumnType.STRING,
                ColumnType.STRING,
                ColumnType.STRING,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN
            )
        )
    }

    /**
     * Reads the string [key] from [apiContent].
     * Returns null when [currentVersion] holds a different value for it, the API value otherwise.
     */
    private fun asStringOrNull(
        apiContent: APIContent,
        currentVersion: Version?,
        key: String,
        fromVersion: (Version) -> String
    ): String? {
        // fromVersion runs only when a Version is stored. Since it returns a non-null String,
        // versionValue is null only when nothing is stored.
        val versionValue = currentVersion?.let { fromVersion(it) }
        val apiValue = apiContent.getStringOrNull(key)
        // A stored value that differs from the API value yields null. For example, stored a and
        // API a gives a, stored a and API b gives null, and with nothing stored the API value
        // passes through, null included.
        return apiValue.takeIf { versionValue == null || versionValue == apiValue }
    }

    /**
     * Reads the boolean [key] from [apiContent], falling back to [default].
     * When a [currentVersion] is stored, the result is true if either the API value or the stored value is true.
     */
    private fun asBoolWithDefault(
        apiContent: APIContent,
        currentVersion: Version?,
        key: String,
        default: Boolean,
        fromVersion: (Version) -> Boolean
    ): Boolean {
        val versionValue = currentVersion?.let { fromVersion(it) }
        // default is handed to getBoolean as its fallback, so the stored value is not consulted
        // for it.
        val apiValue = apiContent.getBoolean(key, default)
        // A stored true cannot be switched off by the API. Stored true and API false gives true,
        // stored false and API false gives false, and with nothing stored the API value or the
        // default stands.
        val res = if (versionValue != null) (apiValue || versionValue) else apiValue
        return res
    }
}
