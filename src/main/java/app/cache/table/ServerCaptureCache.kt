/*
 * Stores server capture records (camera and pose values plus name, description and an ordering
 * position) in a local table and answers filtered, sorted queries over it as a
 * ServerCaptureProvider. The add method turns each API record into a one-row insert. It takes
 * name, description and position from the result of createTranslationData and the numeric fields
 * straight from the record. The create method builds the table and a catalog_id index, and
 * emptyInternal drops or clears it. The resultsFor method composes a query with an optional
 * category link join and capture id filter, then returns a cursor whose column order must match
 * the types it passes.
 */
package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.providers.cache.ServerCaptureProvider
import text.Pair
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class ServerCaptureCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseCache(cacheManager, dataLayer), ServerCaptureProvider {

    override fun tableName(): String = SERVER_CAPTURES_TABLE_NAME

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { capture ->
            val values = ContentValues2()
            val list = mutableListOf<ContentValues2>()
            // Name, description and position are read from this resolved object, while every other
            // value below comes from the raw capture.
            val resolvedJSON = createTranslationData(capture)

            values.put("_id", capture["id"])
            values.put(SERVER_CAPTURE_NAME, resolvedJSON.asStringOrNull(SERVER_CAPTURE_NAME))
            values.put("description", resolvedJSON.asStringOrNull("description"))
            values.put(SERVER_CAPTURE_CATALOG_ID, capture[SERVER_CAPTURE_CATALOG_ID])
            // These nine camera values are read with getDouble from the raw record and land in the
            // REAL columns declared in the creation statement.
            values.put(SERVER_CAPTURE_FOCAL_LENGTH, capture.getDouble(SERVER_CAPTURE_FOCAL_LENGTH))
            values.put(SERVER_CAPTURE_SENSOR_HEIGHT, capture.getDouble(SERVER_CAPTURE_SENSOR_HEIGHT))
            values.put(SERVER_CAPTURE_POSITION_X, capture.getDouble(SERVER_CAPTURE_POSITION_X))
            values.put(SERVER_CAPTURE_POSITION_Y, capture.getDouble(SERVER_CAPTURE_POSITION_Y))
            values.put(SERVER_CAPTURE_POSITION_Z, capture.getDouble(SERVER_CAPTURE_POSITION_Z))
            values.put(SERVER_CAPTURE_ROTATION_W, capture.getDouble(SERVER_CAPTURE_ROTATION_W))
            values.put(SERVER_CAPTURE_ROTATION_X, capture.getDouble(SERVER_CAPTURE_ROTATION_X))
            values.put(SERVER_CAPTURE_ROTATION_Y, capture.getDouble(SERVER_CAPTURE_ROTATION_Y))
            values.put(SERVER_CAPTURE_ROTATION_Z, capture.getDouble(SERVER_CAPTURE_ROTATION_Z))

            // This value is what the POSITION sort order in resultsFor orders by.
            values.put(POSITION, resolvedJSON.asDoubleOrZero(POSITION))

            list.add(values)

            DBInsertList(SERVER_CAPTURES_TABLE_NAME, list)
        }

    override fun create() {
        // The table has to exist before the index on catalog_id can be created, so the two
        // statements run in this order.
        database.execStatement(STATEMENT_CREATE_SERVER_CAPTURES_TABLE)
        database.execStatement(STATEMENT_CREATE_SERVER_CAPTURES_TABLE_INDEX_CATALOG_ID)
    }

    /**
     * Dropping removes the table itself, so create has to run again before new inserts; otherwise
     * delete2 is called with a null condition and the table stays.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) database.execStatement("DROP TABLE IF EXISTS " + tableName())
        else database.delete2(tableName(), null)
    }

    /**
     * Selects the server captures, optionally restricted to the given capture id and to the
     * given category ids, ordered according to [sorting].
     *
     * When no category ids are given, -1 is selected in place of the category id column.
     *
     * @return the captures query result.
     */
    override fun resultsFor(
        serverCaptureId: Long?,
        categoryIds: Set<Long>?,
        sorting: SortingOrder
    ): DataCursor {
        val sql = QueryBuilder.create(140)

        sql.select(SERVER_CAPTURES_TABLE_NAME, false)
        // A category column is produced in both cases, either the link table's category_id or the
        // constant -1, so the result keeps the same column count and the same cursor types fit
        // either way.
        when {
            categoryIds != null -> sql.select(CATEGORY_CAPTURE_LINK_TABLE_NAME, false,
                SERVER_CAPTURE_CATEGORY_ID)
            else -> sql.selectValue(-1L, false)
        }
        sql.from(SERVER_CAPTURES_TABLE_NAME)

        if (categoryIds != null) {
            // This links rows where category_capture_links.capture_id equals server_captures._id
            // and keeps only links whose category_id is in categoryIds; a capture linked to two of
            // the requested categories therefore comes back twice, once per category.
            val join = QueryBuilder.Join(
                CATEGORY_CAPTURE_LINK_TABLE_NAME, SERVER_CAPTURE_LINK_CAPTURE_ID,
                SERVER_CAPTURES_TABLE_NAME,
                "_id"
            )
            join.whereIn(CATEGORY_CAPTURE_LINK_TABLE_NAME, SERVER_CAPTURE_CATEGORY_ID, categoryIds)
            sql.join(join)
        }

        // When both filters are given, the result narrows to that one capture's links to the
        // requested categories.
        if (serverCaptureId != null) {
            sql.where(SERVER_CAPTURES_TABLE_NAME, "_id", serverCaptureId)
        }

        // NAME_DSC and NAME_ASC sort by name and POSITION sorts by the position column ascending;
        // any other order falls back to name ascending.
        when (sorting) {
            SortingOrder.NAME_DSC -> sql.orderBy(SERVER_CAPTURES_TABLE_NAME,
                SERVER_CAPTURE_NAME,
                QueryBuilder.Order.DESC)
            SortingOrder.NAME_ASC -> sql.orderBy(SERVER_CAPTURES_TABLE_NAME,
                SERVER_CAPTURE_NAME,
                QueryBuilder.Order.ASC)
            SortingOrder.POSITION -> sql.orderBy(SERVER_CAPTURES_TABLE_NAME,
                POSITION,
                QueryBuilder.Order.ASC)
            else -> sql.orderBy(SERVER_CAPTURES_TABLE_NAME,
                SERVER_CAPTURE_NAME,
                QueryBuilder.Order.ASC)
        }

        // These types are matched to result columns by position, the capture columns in their
        // creation order first, then the category id or -1 as the last LONG; adding a table column
        // means adding its type here in the same place.
        return database.query(sql.toString(),
                Cursor2.ColumnType.LONG,
                Cursor2.ColumnType.STRING,
                    Cursor2.ColumnType.STRING,
                Cursor2.ColumnType.LONG,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                    Cursor2.ColumnType.BIG_DECIMAL,
                Cursor2.ColumnType.LONG,
                Cursor2.ColumnType.LONG)
    }

    companion object {

        private const val SERVER_CAPTURE_NAME = "name"

        /**
         * category_id is read from the link table, since the server_captures table has no such
         * column.
         */
        private const val SERVER_CAPTURE_CATEGORY_ID = "category_id"

        private const val SERVER_CAPTURE_CATALOG_ID = "catalog_id"

        private const val SERVER_CAPTURE_FOCAL_LENGTH = "focal_length"

        private const val SERVER_CAPTURE_SENSOR_HEIGHT = "sensor_height"

        private const val SERVER_CAPTURE_POSITION_X = "position_x"

        private const val SERVER_CAPTURE_POSITION_Y = "position_y"

        private const val SERVER_CAPTURE_POSITION_Z = "position_z"

        private const val SERVER_CAPTURE_ROTATION_W = "rotation_w"

        private const val SERVER_CAPTURE_ROTATION_X = "rotation_x"

        private const val SERVER_CAPTURE_ROTATION_Y = "rotation_y"

        private const val SERVER_CAPTURE_ROTATION_Z = "rotation_z"

        /**
         * This column name is shared by the insert, the table schema and the POSITION sort in
         * resultsFor.
         */
        private const val POSITION = "position"

        /**
         * Name of the server captures table.
         */
        private const val SERVER_CAPTURES_TABLE_NAME = "server_captures"

        /**
         * Table linking categories and captures.
         */
        private const val CATEGORY_CAPTURE_LINK_TABLE_NAME = "category_capture_links"

        /**
         * Column for the captures-categories relation.
         */
        private const val SERVER_CAPTURE_LINK_CAPTURE_ID = "capture_id"

        /**
         * Server captures table creation statement
         */
        private const val STATEMENT_CREATE_SERVER_CAPTURES_TABLE = "CREATE TABLE " +
                SERVER_CAPTURES_TABLE_NAME +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY," +
                SERVER_CAPTURE_NAME +
                " TEXT," +
                "description" +
                " TEXT," +
                SERVER_CAPTURE_CATALOG_ID +
                " INTEGER," +
                SERVER_CAPTURE_FOCAL_LENGTH +
                " REAL," +
                SERVER_CAPTURE_SENSOR_HEIGHT +
                " REAL," +
                SERVER_CAPTURE_POSITION_X +
                " REAL," +
                SERVER_CAPTURE_POSITION_Y +
                " REAL," +
                SERVER_CAPTURE_POSITION_Z +
                " REAL," +
                SERVER_CAPTURE_ROTATION_W +
                " REAL," +
                SERVER_CAPTURE_ROTATION_X +
                " REAL," +
                SERVER_CAPTURE_ROTATION_Y +
                " REAL," +
                SERVER_CAPTURE_ROTATION_Z +
                " REAL," +
                POSITION +
                " REAL" +
                " )"

        /**
         * This builds server_captures_catalog_id_idx, an ascending index on catalog_id, which
         * create runs right after the table statement.
         */
        private const val STATEMENT_CREATE_SERVER_CAPTURES_TABLE_INDEX_CATALOG_ID = "CREATE INDEX " +
                SERVER_CAPTURES_TABLE_NAME +
                "_" +
                SERVER_CAPTURE_CATALOG_ID +
                "_" + "idx" +
                " ON " +
                SERVER_CAPTURES_TABLE_NAME +
                "(" +
                SERVER_CAPTURE_CATALOG_ID +
                " ASC" +
                ")"
    }
}
