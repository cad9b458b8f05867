/*
 * Stores product sheet field definitions from the API in a local table and queries them by catalog
 * and id. add parses the field type and search type of each APIContent before building a one-row
 * DBInsertList. If either type fails to parse, it emits an empty insert list instead of an error,
 * so the stream continues. create defines nine columns, and resultsFor returns them as a
 * DataResult with optional catalog and id filters.
 */
package app.cache.table

import app.cache.provider.model.ProductSheetFieldProvider
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches product sheet fields in the `product_sheet_field` table.
 */
internal class ProductSheetFieldCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseCache(cacheManager, dataLayer), ProductSheetFieldProvider {

    override fun tableName() = "product_sheet_field"

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map { response ->
            val fieldType: FieldType
            val fieldSearchType: FieldSearchType
            try {
                // safeFromValue can throw IllegalArgumentException for an unknown value; the catch
                // below handles both parses together.
                fieldType = FieldType.safeFromValue(response.getStringOrEmpty("field_type"))
                fieldSearchType =
                    FieldSearchType.safeFromValue(response.getStringOrEmpty("search_type"))
            } catch (e: IllegalArgumentException) {
                // return@map leaves only the lambda, so this element adds no rows and later
                // elements are still processed.
                return@map DBInsertList(tableName(), emptyList())
            }

            val base = ContentValues2()
            val values = ArrayList<ContentValues2>()
            val translated = createTranslationData(response, null, false)
            base.put(Fields.TABLE_ID, response.getLong("id"))
            base.put(Fields.CATALOG_ID, response.getLong("catalog_id"))
            // Stores the type's server value rather than the raw input text, so the column holds a
            // canonical string.
            base.put(Fields.TYPE, fieldType.serverValue())
            base.put(Fields.NAME, translated.asStringOrEmpty("name"))
            // Zero is used when the translation has no position; the column is declared INTEGER
            // NOT NULL.
            base.put(Fields.POSITION, translated.asDoubleOrZero("position"))
            base.put(Fields.ICON, response.getStringOrNull("icon"))
            base.put(Fields.UNIT, translated.asStringOrNull("units"))
            base.put(Fields.SEARCH_TYPE, fieldSearchType.serverValue())
            base.put(Fields.SEARCH_NAME, translated.asStringOrNull("search_name"))
            values.add(base)
            DBInsertList(tableName(), values)
        }
    }

    override fun create() {
        database.execStatement(
            "CREATE TABLE " + tableName() + " (" +
                    Fields.TABLE_ID + " INTEGER PRIMARY KEY," +
                    Fields.CATALOG_ID + " INTEGER NOT NULL," +
                    Fields.TYPE + " TEXT NOT NULL," +
                    Fields.NAME + " TEXT NOT NULL," +
                    Fields.POSITION + " INTEGER NOT NULL," +
                    Fields.ICON + " TEXT," +
                    Fields.UNIT + " TEXT," +
                    Fields.SEARCH_TYPE + " TEXT NOT NULL," +
                    Fields.SEARCH_NAME + " TEXT " +
               ")"
        )
    }

    /**
     * Drops the table when deleteTable is true, so create must run again before the next use;
     * otherwise delete2 is called with no condition and the schema is kept.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS " + tableName())
        } else {
            database.delete2(tableName(), null)
        }
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return listOf<Pair<String, String>>()
    }

    /**
     * Both filters are optional: a null catalogId skips the catalog condition, and an empty id
     * collection means no id filter rather than no rows. For example, catalogId 3 with ids [10,
     * 11] adds both conditions, while null with an empty collection queries the whole table.
     */
    override fun resultsFor(
        catalogId: Long?,
        productSheetFieldIds: Collection<Long>
    ): DataResult {
        val queryBuilder = QueryBuilder.create(100)
        queryBuilder.select(tableName(), false)
        queryBuilder.from(tableName())
        if (catalogId != null) {
            queryBuilder.where(tableName(), Fields.CATALOG_ID, catalogId)
        }
        if (!productSheetFieldIds.isEmpty()) {
            queryBuilder.whereIn(tableName(), Fields.TABLE_ID, productSheetFieldIds)
        }
        // The types follow create's column order, _id through search_name, with position read as
        // LONG, although the mapper writes it as a double.
        return database.query(
            queryBuilder.toString(), Cursor2.ColumnType.LONG,
            Cursor2.ColumnType.LONG,
            Cursor2.ColumnType.STRING,
            Cursor2.ColumnType.STRING,
            Cursor2.ColumnType.LONG,
            Cursor2.ColumnType.STRING,
            Cursor2.ColumnType.STRING,
            Cursor2.ColumnType.STRING,
            Cursor2.ColumnType.STRING
        )
    }

    internal class Fields {

        companion object {
            const val TABLE_ID: String = "_id"
            const val CATALOG_ID: String = "catalog_id"
            const val TYPE: String = "type"
            const val NAME: String = "name"
            const val POSITION: String = "position"
            const val ICON: String = "icon"
            const val UNIT: String = "units"
            const val SEARCH_TYPE: String = "search_type"
            const val SEARCH_NAME: String = "search_name"
        }
    }
}
