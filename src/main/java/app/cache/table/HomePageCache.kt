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
 * Caches the home pages of the catalogues in "home_pages", one row per page, and their shortcut
 * tiles in "home_page_shortcuts", one row per tile, filled from the server's "home_pages" content.
 *
 * Server keys of a home page: "id", "catalog_id", "position" and "shortcuts", a list of
 * {"id", "name", "subtitle", "photo_style", "category_id" (the category the tile opens),
 * "position"}. The names and subtitles are read in the page's catalog's languages.
 */
class HomePageCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /** Each home page gives its row in "home_pages", then the rows of its shortcuts. */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.concatMapIterable { page ->
            val translation = createTranslationData(page).translationChoice
            val row = ContentValues2()
            row.put("_id", page.getLong("id"))
            row.put(CATALOG_ID, page.getLong(CATALOG_ID))
            row.put(POSITION, page.getLong(POSITION) ?: 0L)
            val shortcuts = (page["shortcuts"] as? List<*>).orEmpty().map { item ->
                @Suppress("UNCHECKED_CAST")
                val shortcut = APIContent(item as Map<String, Any>, false)
                val translated = createTranslationData(shortcut, translation)
                ContentValues2().apply {
                    put("_id", shortcut.getLong("id"))
                    put(HOME_PAGE_ID, page.getLong("id"))
                    put(NAME, translated.asStringOrEmpty(NAME))
                    put(SUBTITLE, translated.asStringOrEmpty(SUBTITLE))
                    put(PHOTO_STYLE, shortcut.getStringOrEmpty(PHOTO_STYLE))
                    put(CATEGORY_ID, shortcut.getLong(CATEGORY_ID))
                    put(POSITION, shortcut.getLong(POSITION) ?: 0L)
                }
            }
            listOf(DBInsertList(TABLE, listOf(row)), DBInsertList(SHORTCUTS, shortcuts))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY,$CATALOG_ID INTEGER,$POSITION INTEGER NOT NULL)"
        )
        database.execStatement(
            "CREATE TABLE $SHORTCUTS (_id INTEGER PRIMARY KEY,$HOME_PAGE_ID INTEGER NOT NULL," +
                "$NAME TEXT NOT NULL,$SUBTITLE TEXT NOT NULL,$PHOTO_STYLE TEXT NOT NULL," +
                "$CATEGORY_ID INTEGER NOT NULL,$POSITION INTEGER NOT NULL)"
        )
    }

    /**
     * Drops both tables when [deleteTable] is true (create() must then run again), else deletes
     * their rows.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        for (table in listOf(TABLE, SHORTCUTS)) {
            if (deleteTable) {
                database.execStatement("DROP TABLE IF EXISTS $table")
            } else {
                database.delete2(table, null)
            }
        }
    }

    /** The ids of the home pages, by position then id. */
    fun pages(): DataResult {
        val query = QueryBuilder.create(120)
        query.select(TABLE, false, "_id")
        query.from(TABLE)
        query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(query.toString(), ColumnType.LONG)
    }

    /**
     * The shortcuts of every home page, by position then id. The columns are those of the table,
     * in order, without the position.
     */
    fun shortcuts(): DataResult {
        val query = QueryBuilder.create(200)
        query.select(SHORTCUTS, false, "_id", HOME_PAGE_ID, NAME, SUBTITLE, PHOTO_STYLE, CATEGORY_ID)
        query.from(SHORTCUTS)
        query.orderBy(SHORTCUTS, POSITION, QueryBuilder.Order.ASC)
        query.orderBy(SHORTCUTS, "_id", QueryBuilder.Order.ASC)
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // home_page_id
            ColumnType.STRING, // name
            ColumnType.STRING, // subtitle
            ColumnType.STRING, // photo_style
            ColumnType.LONG, // category_id
        )
    }

    private companion object {
        const val TABLE = "home_pages"
        const val SHORTCUTS = "home_page_shortcuts"
        const val CATALOG_ID = "catalog_id"
        const val POSITION = "position"
        const val HOME_PAGE_ID = "home_page_id"
        const val NAME = "name"
        const val SUBTITLE = "subtitle"
        const val PHOTO_STYLE = "photo_style"
        const val CATEGORY_ID = "category_id"
    }
}
