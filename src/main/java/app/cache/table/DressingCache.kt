package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the dressings of the furniture: which shades each zone of a dressing may take, in
 * "dressing_shade_link" (one row per dressing, zone and shade), and the dressing's configuration,
 * in "dressing_configuration" (one row per dressing). The shade queries join the links on
 * dressing_id and zone_id; the shade cleanup drops the rows of dressings no furniture uses.
 *
 * Server keys of a dressing: "id", "zones" (a list of {"id", "shade_ids"}) and "configuration"
 * (a list or a text, stored as a '|' separated text).
 */
class DressingCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = LINKS

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * Each dressing gives its rows in "dressing_shade_link", then its row in
     * "dressing_configuration".
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.concatMapIterable { dressing ->
            val dressingId = dressing.getLong("id")
            val links = ArrayList<ContentValues2>()
            for (zone in (dressing[ZONES] as? List<*>).orEmpty()) {
                @Suppress("UNCHECKED_CAST")
                val zoneContent = APIContent(zone as Map<String, Any>, false)
                for (shadeId in (zoneContent[SHADE_IDS] as? List<*>).orEmpty()) {
                    val row = ContentValues2()
                    row.put(SHADE_ID, (shadeId as Number).toLong())
                    row.put(ZONE_ID, zoneContent.getLong("id"))
                    row.put(DRESSING_ID, dressingId)
                    links.add(row)
                }
            }
            val configuration = ContentValues2()
            configuration.put(DRESSING_ID, dressingId)
            configuration.put(CONFIGURATION, listText(dressing, CONFIGURATION))
            listOf(DBInsertList(LINKS, links), DBInsertList(CONFIGURATIONS, listOf(configuration)))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $LINKS (_id INTEGER PRIMARY KEY,$SHADE_ID INTEGER NOT NULL," +
                "$ZONE_ID INTEGER NOT NULL,$DRESSING_ID INTEGER NOT NULL)"
        )
        database.execStatement("CREATE INDEX ${LINKS}_${SHADE_ID}_idx ON $LINKS($SHADE_ID ASC)")
        database.execStatement("CREATE INDEX ${LINKS}_${DRESSING_ID}_idx ON $LINKS($DRESSING_ID ASC, $ZONE_ID ASC)")
        database.execStatement(
            "CREATE TABLE $CONFIGURATIONS (_id INTEGER PRIMARY KEY,$DRESSING_ID INTEGER NOT NULL," +
                "$CONFIGURATION TEXT NOT NULL)"
        )
        database.execStatement("CREATE INDEX ${CONFIGURATIONS}_${DRESSING_ID}_idx ON $CONFIGURATIONS($DRESSING_ID ASC)")
    }

    /**
     * Drops both tables when [deleteTable] is true (create() must then run again), else deletes
     * their rows.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        for (table in listOf(LINKS, CONFIGURATIONS)) {
            if (deleteTable) {
                database.execStatement("DROP TABLE IF EXISTS $table")
            } else {
                database.delete2(table, null)
            }
        }
    }

    private companion object {
        const val LINKS = "dressing_shade_link"
        const val CONFIGURATIONS = "dressing_configuration"
        const val ZONES = "zones"
        const val SHADE_IDS = "shade_ids"
        const val SHADE_ID = "shade_id"
        const val ZONE_ID = "zone_id"
        const val DRESSING_ID = "dressing_id"
        const val CONFIGURATION = "configuration"
    }
}
