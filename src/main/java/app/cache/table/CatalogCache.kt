package app.cache.table

import app.cache.provider.model.CatalogProvider
import app.cache.provider.model.CatalogProvider.ForeignKeyType
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import text.Pair

/**
 * Caches the catalogs in the "catalogs" table, one row per catalog.
 *
 * The first 71 columns are the ones the catalog data layer reads by position, in that order;
 * the column names double as the API keys, except `_id` which is filled from "id". The last
 * column, the currency overriding the catalog's own one, is only read by [query] with a catalog
 * id.
 */
class CatalogCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer), CatalogProvider {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map(CatalogMapper)

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                (COLUMNS + CURRENCY_OVERRIDE).joinToString(",") { "${it.name} ${it.sqlType}" } +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${COMPANY_ID}_idx ON $TABLE($COMPANY_ID ASC)")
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

    override fun query(catalogId: Long?, foreignKey: Pair<ForeignKeyType, Long>?): DataResult {
        val query = QueryBuilder.create(2400)
        query.select(TABLE, false, *COLUMNS.map { it.name }.toTypedArray())
        query.from(TABLE)
        if (foreignKey != null) {
            when (foreignKey.first) {
                ForeignKeyType.CATEGORIES -> {
                    val join = QueryBuilder.Join("categories", "catalog_id", TABLE, "_id")
                    join.where("categories", "_id", foreignKey.second)
                    query.join(join)
                }
            }
        }
        if (catalogId != null) {
            query.where(TABLE, "_id", catalogId)
        }
        // The main catalog is the first row: the one of smallest id.
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(query.toString(), *COLUMNS.map { it.type }.toTypedArray())
    }

    override fun query(catalogId: Long): DataResult {
        val query = QueryBuilder.create(120)
        query.select(TABLE, false, CURRENCY_OVERRIDE.name)
        query.from(TABLE)
        query.where(TABLE, "_id", catalogId)
        return database.query(query.toString(), CURRENCY_OVERRIDE.type)
    }

    /**
     * A column of the table: its name (also its API key), its SQL type, and how it is read.
     */
    private class Column(val name: String, val sqlType: String, val type: ColumnType)

    /**
     * Maps one API catalog to its row. Texts are read in the catalog's own languages; texts the
     * data layer reads as non-null are stored empty when missing.
     */
    private object CatalogMapper : Function<APIContent, DBInsertList> {

        override fun apply(catalog: APIContent): DBInsertList {
            val translated = createTranslationData(
                catalog,
                TranslationChoice(
                    catalog.getStringOrNull(PREFERRED_LANGUAGE),
                    catalog.getStringOrNull(FALLBACK_LANGUAGE),
                ),
            )
            val row = ContentValues2()
            for (column in COLUMNS + CURRENCY_OVERRIDE) {
                val key = column.name
                when {
                    key == "_id" -> row.put(key, catalog.getLong("id"))
                    key == FURNITURE_DESCRIPTION_TABS -> row.put(key, tabsOf(catalog[key]))
                    key in TRANSLATED && column.sqlType == TEXT_NOT_NULL ->
                        row.put(key, translated.asStringOrEmpty(key))
                    key in TRANSLATED -> row.put(key, translated.asStringOrNull(key))
                    key == DEFAULT_PRICE_COEFFICIENT ->
                        // A missing coefficient leaves the prices as they are.
                        row.put(key, catalog.getDouble(key) ?: 1.0)
                    column.sqlType == TEXT_NOT_NULL -> row.put(key, catalog.getStringOrEmpty(key))
                    column.type == ColumnType.STRING -> row.put(key, catalog.getStringOrNull(key))
                    column.type == ColumnType.LONG -> row.put(key, catalog.getLong(key))
                    column.type == ColumnType.DOUBLE -> row.put(key, catalog.getDouble(key))
                    column.type == ColumnType.BOOLEAN -> row.put(key, catalog.getBoolean(key, false))
                }
            }
            return DBInsertList(TABLE, listOf(row))
        }

        /**
         * The datasheet tabs as the comma-separated list the data layer splits: the server may
         * send them as a list or as that text already.
         */
        private fun tabsOf(value: Any?): String = when (value) {
            null -> ""
            is Collection<*> -> value.joinToString(",")
            else -> value.toString()
        }
    }

    private companion object {
        const val TABLE = "catalogs"
        const val COMPANY_ID = "company_id"
        const val FURNITURE_DESCRIPTION_TABS = "furniture_description_tabs"
        const val DEFAULT_PRICE_COEFFICIENT = "default_price_coefficient"
        const val PREFERRED_LANGUAGE = "preferred_language"
        const val FALLBACK_LANGUAGE = "fallback_language"
        const val TEXT_NOT_NULL = "TEXT NOT NULL"

        fun text(name: String) = Column(name, TEXT_NOT_NULL, ColumnType.STRING)
        fun nullableText(name: String) = Column(name, "TEXT", ColumnType.STRING)
        fun integer(name: String) = Column(name, "INTEGER", ColumnType.LONG)
        fun real(name: String) = Column(name, "REAL", ColumnType.DOUBLE)
        fun flag(name: String) = Column(name, "BOOLEAN", ColumnType.BOOLEAN)

        /** The texts read in the catalog's languages. */
        val TRANSLATED = setOf(
            "name", "short_name", "description",
            "x_dimension_name", "y_dimension_name", "z_dimension_name",
            "x_search_name", "y_search_name", "z_search_name", "name_search_name",
            "reference_search_name", "collection_search_name", "provider_search_name",
        )

        /** The columns the catalog data layer reads, in the order it reads them (0 to 70). */
        val COLUMNS: List<Column> = listOf(
            Column("_id", "INTEGER PRIMARY KEY", ColumnType.LONG),
            text("name"),
            text("short_name"),
            text("description"),
            text(FURNITURE_DESCRIPTION_TABS),
            text("visualization_mode"),
            integer(COMPANY_ID),
            text("catalog_thumbnail_photo_style"),
            text("category_photo_style"),
            text("accessories_photo_style"),
            text("shades_photo_style"),
            text("shade_categories_photo_style"),
            text("x_dimension_name"),
            text("y_dimension_name"),
            text("z_dimension_name"),
            text("currency"),
            integer("primary_category_id"),
            integer("secondary_category_id"),
            flag("display_datasheet"),
            flag("display_extended_cells"),
            real(DEFAULT_PRICE_COEFFICIENT),
            nullableText("option_string1"),
            nullableText("option_string2"),
            nullableText("option_string3"),
            nullableText("option_string4"),
            nullableText("option_string5"),
            nullableText("option_number1"),
            nullableText("option_number2"),
            nullableText("option_number3"),
            nullableText("option_number4"),
            nullableText("option_number5"),
            real("depth_default"),
            real("depth_max"),
            real("depth_min"),
            real("height_default"),
            real("height_max"),
            real("height_min"),
            real("width_default"),
            real("width_max"),
            real("width_min"),
            real("door_maximum_size"),
            real("door_minimum_size"),
            text("accessories_sorting"),
            text("assembly_locations_sorting"),
            text("assembly_themes_sorting"),
            text("server_captures_sorting"),
            text("categories_sorting"),
            text("dressing_themes_sorting"),
            text("furnitures_sorting"),
            text("furniture_variants_sorting"),
            text("shades_sorting"),
            text("shade_categories_sorting"),
            text("tags_sorting"),
            text("zones_sorting"),
            flag("x_search_enabled"),
            nullableText("x_search_name"),
            flag("y_search_enabled"),
            nullableText("y_search_name"),
            flag("z_search_enabled"),
            nullableText("z_search_name"),
            flag("name_search_enabled"),
            nullableText("name_search_name"),
            flag("reference_search_enabled"),
            nullableText("reference_search_name"),
            flag("collection_search_enabled"),
            nullableText("collection_search_name"),
            flag("provider_search_enabled"),
            nullableText("provider_search_name"),
            text("measurement_system"),
            nullableText(PREFERRED_LANGUAGE),
            nullableText(FALLBACK_LANGUAGE),
        )

        /** The currency overriding the catalog's own one, or NULL. */
        val CURRENCY_OVERRIDE = nullableText("currency_override")
    }
}
