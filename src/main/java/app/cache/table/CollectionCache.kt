/*
 * Stores server collections in a local table and reads them back one at a time. Incoming API
 * content goes through add, where CollectionMapper turns each APIContent into a one-row
 * DBInsertList for the collections table. create defines the matching schema, and collection(id)
 * selects the same fourteen columns in schema order to rebuild a Collection. The names in Fields
 * are shared by the schema, the mapper and both queries, so renaming a constant changes all of
 * them together. deleteUnusedCollections joins against a furnitures table with a collection_id
 * column, so that table must exist when it runs.
 */
package app.cache.table

import app.cache.provider.model.CollectionProvider
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList
import app.database.refresh.DBTableHelper
import app.database.refresh.QueryBuilder
import app.database.refresh.Cursor2.ColumnType
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.Collection
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import text.Pair

/**
 * Caches collections in the ``collections`` table.
 */
internal class CollectionCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseCache(cacheManager, dataLayer), CollectionProvider {

    override fun tableName() = "collections"

    /**
     * Each element of the stream becomes exactly one insert list holding one row; the call
     * argument is not used here.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(CollectionMapper)
    }

    override fun create() {
        database.execStatement(
            "CREATE TABLE " + tableName() + " (" +
                Fields.REMOTE_ID + " INTEGER PRIMARY KEY," +
                Fields.CATALOG_ID + " INTEGER," +
                Fields.NAME + " TEXT," +
                Fields.REFERENCE + " TEXT," +
                Fields.OBSERVATIONS + " TEXT," +
                Fields.TECHNICAL_INFORMATION + " TEXT," +
                Fields.TECHNICAL_DESCRIPTION + " TEXT," +
                Fields.STYLE + " TEXT," +
                Fields.PROVIDER_ID + " INTEGER," +
                Fields.PROVIDER_NAME + " TEXT," +
                Fields.DESIGNER_NAME + " TEXT," +
                Fields.CONGRES + " TEXT," +
                Fields.ACTIVE + " BOOLEAN," +
                Fields.WEB_SENDING + " BOOLEAN " +
                ")"
        )
    }

    /**
     * When deleteTable is true the table is dropped, so create has to run again before the next
     * insert or query; otherwise delete2 is called with no condition and the table definition is
     * kept.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS " + tableName())
        } else {
            database.delete2(tableName(), null)
        }
    }

    override fun linkedTables(): List<Pair<String, String>> {
        // No linked tables.
        return emptyList()
    }

    /**
     * Deletes the collections that no furniture references:
     * collections left-joined with furnitures on
     * furnitures.collection_id = collections._id where furnitures._id IS NULL.
     */
    override fun deleteUnusedCollections() {
        val unusedCollectionsQuery = QueryBuilder.create(200)
        unusedCollectionsQuery.select(tableName(), true, Fields.REMOTE_ID)
        unusedCollectionsQuery.from(tableName())
        // Joins each collection to its furnitures; a collection with no furniture still yields one
        // row, with NULL furniture columns.
        unusedCollectionsQuery.leftJoin(
            "furnitures", "collection_id",
            tableName(), Fields.REMOTE_ID
        )
        // The explicit Long? cast decides which where overload receives the null that the KDoc
        // above turns into the IS NULL test.
        unusedCollectionsQuery.where("furnitures", "_id", null as Long?)
        // Only collections matched by the query are removed. For example, collection 5 referenced
        // by two furnitures is kept, while collection 7 referenced by none is deleted.
        DBTableHelper.deleteMatching(database, tableName(), unusedCollectionsQuery)
    }

    /**
     * Returns null when no row has this id; because _id is the primary key, at most one row can
     * match.
     */
    override fun collection(id: Long): Collection? {
        val query = QueryBuilder.create(200)
        query.select(
            tableName(), false,
            Fields.REMOTE_ID, Fields.CATALOG_ID, Fields.NAME, Fields.REFERENCE, Fields.OBSERVATIONS,
            Fields.TECHNICAL_INFORMATION, Fields.TECHNICAL_DESCRIPTION, Fields.STYLE, Fields.PROVIDER_ID,
            Fields.PROVIDER_NAME, Fields.DESIGNER_NAME, Fields.CONGRES, Fields.ACTIVE, Fields.WEB_SENDING
        )
        query.from(tableName())
        query.where(tableName(), Fields.REMOTE_ID, id)
        // The column types must stay in the same order as the selected fields, because the cursor
        // reads each value by its position.
        return database.query(
            query.toString(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.LONG,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.BOOLEAN, ColumnType.BOOLEAN
        ).use { c ->
            if (c.moveToNext()) {
                // A NULL name or reference becomes an empty string, so the Collection always gets
                // non-null values for them. The other text columns and the provider id are passed
                // on as nullable.
                Collection(
                    c.getLong(0), c.getLong(1), c.getNullableString(2) ?: "", c.getNullableString(3) ?: "",
                    c.getNullableString(4), c.getNullableString(5), c.getNullableString(6), c.getNullableString(7),
                    c.getNullableLong(8), c.getNullableString(9), c.getNullableString(10), c.getNullableString(11),
                    c.getBoolean(12), c.getBoolean(13)
                )
            } else {
                null
            }
        }
    }

    internal class Fields {

        companion object {
            const val REMOTE_ID: String = "_id"
            const val CATALOG_ID: String = "catalog_id"
            const val NAME: String = "name"
            const val DESIGNER_NAME: String = "designer_name"
            const val CONGRES: String = "congres"
            const val REFERENCE: String = "reference"
            const val OBSERVATIONS: String = "observation"
            const val TECHNICAL_INFORMATION: String = "technical_information"
            const val TECHNICAL_DESCRIPTION: String = "technical_description"
            const val STYLE: String = "style"
            const val PROVIDER_ID: String = "provider_id"
            const val PROVIDER_NAME: String = "provider_name"
            const val WEB_SENDING: String = "web_sending"
            const val ACTIVE: String = "active"
        }
    }

    /**
     * Maps a [APIContent] to a [DBInsertList] to ask for its insertion.
     */
    private object CollectionMapper : Function<APIContent, DBInsertList> {

        /**
         * The name and technical information are read from the translation data built by
         * createTranslationData. Every other value comes straight from the raw content.
         */
        override fun apply(from: APIContent): DBInsertList {
            val values = ArrayList<ContentValues2>()
            val base = ContentValues2()
            val translationValues = createTranslationData(from, null, false)
            base.put(Fields.REMOTE_ID, from.getLong("id"))
            base.put(Fields.CATALOG_ID, from.getLong("catalog_id"))
            // asStringOrEmpty means the stored name is never NULL, even when no translation
            // exists.
            base.put(Fields.NAME, translationValues.asStringOrEmpty("name"))
            base.put(Fields.REFERENCE, from.getStringOrEmpty("reference"))
            base.put(Fields.OBSERVATIONS, from.getStringOrNull("observation"))
            // The translation key is the plural technical_informations, while the column is the
            // singular technical_information.
            base.put(
                Fields.TECHNICAL_INFORMATION,
                translationValues.asStringOrNull("technical_informations")
            )
            // The Fields constant is used as the API key here, so this value is read only while
            // the API key and the column name stay identical.
            base.put(
                Fields.TECHNICAL_DESCRIPTION,
                from.getStringOrNull(Fields.TECHNICAL_DESCRIPTION)
            )
            base.put(
                Fields.STYLE,
                from.getStringOrNull(Fields.STYLE)
            )
            // Written with getLong, but collection() reads this column back with getNullableLong.
            base.put(
                Fields.PROVIDER_ID,
                from.getLong("provider_id")
            )
            base.put(
                Fields.PROVIDER_NAME,
                from.getStringOrNull("provider_name")
            )
            base.put(
                Fields.DESIGNER_NAME,
                from.getStringOrNull(Fields.DESIGNER_NAME)
            )
            base.put(
                Fields.CONGRES,
                from.getStringOrNull(Fields.CONGRES)
            )
            base.put(
                Fields.ACTIVE,
                from.getBoolean(Fields.ACTIVE)
            )
            base.put(
                Fields.WEB_SENDING,
                from.getBoolean(Fields.WEB_SENDING)
            )
            values.add(base)
            // This literal has to stay equal to tableName(), or the rows are aimed at a different
            // table.
            return DBInsertList("collections", values)
        }
    }
}
