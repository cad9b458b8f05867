package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the zones of the structures (the places of a structure that take a shade) in "zones",
 * one row per zone, filled from the server's "zones" content. The columns follow the order of
 * Zone.ZoneTempData, after the id of the structure holding the zone.
 */
class ZoneCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { zone ->
            // The name is read in the catalog's language, the current catalog's when the zone
            // names none.
            val translated = createTranslationData(zone, null, zone.getLong("catalog_id") == null)
            val row = ContentValues2()
            row.put("_id", zone.getLong("id"))
            row.put(STRUCTURE_ID, zone.getLong(STRUCTURE_ID))
            row.put(NAME, translated.asStringOrEmpty(NAME))
            row.put(POSITION, zone.getLong(POSITION) ?: 0L)
            row.put(AUTO_APPLY_EVERYWHERE, zone.getBoolean(AUTO_APPLY_EVERYWHERE, false))
            row.put(OVERRIDABLE, zone.getBoolean(OVERRIDABLE, false))
            row.put(CONFIG_KEYS, listText(zone, CONFIG_KEYS))
            row.put(MATERIAL_IDS, listText(zone, MATERIAL_IDS))
            row.put(ROTATION_INCREMENT, zone.getDouble(ROTATION_INCREMENT))
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "$STRUCTURE_ID INTEGER NOT NULL," +
                "$NAME TEXT NOT NULL," +
                "$POSITION INTEGER NOT NULL," +
                "$AUTO_APPLY_EVERYWHERE BOOLEAN," +
                "$OVERRIDABLE BOOLEAN," +
                "$CONFIG_KEYS TEXT NOT NULL," +
                "$MATERIAL_IDS TEXT NOT NULL," +
                "$ROTATION_INCREMENT REAL" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${STRUCTURE_ID}_idx ON $TABLE($STRUCTURE_ID ASC)")
    }

    /**
     * Drops the table when [deleteTable] is true (create() must then run again), else deletes its
     * rows.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS $TABLE")
        } else {
            database.delete2(TABLE, null)
        }
    }

    /**
     * The zones of the structures of ids [structureIds], by position then id. The columns are
     * those of the table, in order; the two lists are '|' separated texts.
     */
    fun zonesOf(structureIds: Collection<Long>): DataResult {
        val query = QueryBuilder.create(200)
        query.select(TABLE, false)
        query.from(TABLE)
        query.whereIn(TABLE, STRUCTURE_ID, structureIds)
        query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // structure_id
            ColumnType.STRING, // name
            ColumnType.LONG, // position
            ColumnType.BOOLEAN, // auto_apply_everywhere
            ColumnType.BOOLEAN, // overridable
            ColumnType.STRING, // config_keys
            ColumnType.STRING, // material_ids
            ColumnType.DOUBLE, // rotation_increment
        )
    }

    private companion object {
        const val TABLE = "zones"
        const val STRUCTURE_ID = "structure_id"
        const val NAME = "name"
        const val POSITION = "position"
        const val AUTO_APPLY_EVERYWHERE = "auto_apply_everywhere"
        const val OVERRIDABLE = "overridable"
        const val CONFIG_KEYS = "config_keys"
        const val MATERIAL_IDS = "material_ids"
        const val ROTATION_INCREMENT = "rotation_increment"
    }
}

/**
 * The list under [key] of [content] as one '|' separated text: a JSON array is joined, a text is
 * kept as it is, a missing value gives "".
 */
internal fun listText(content: APIContent, key: String): String =
    when (val value = content[key]) {
        is Collection<*> -> value.joinToString("|")
        null -> ""
        else -> value.toString()
    }

/**
 * The values of a '|' separated text written by [listText]; "" gives none.
 */
internal fun listValues(text: String): List<String> =
    if (text.isEmpty()) emptyList() else text.split('|')
