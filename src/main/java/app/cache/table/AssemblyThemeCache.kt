/*
 * Caches assembly themes in a local SQL table. create builds the table and its two indexes, and
 * add turns each API item into a one-row insert list. resultFor reads rows back for one assembly,
 * optionally narrowed by theme id and default flag, in the requested order.
 * deleteUnusedAssemblyThemes removes themes whose assembly_id finds no row in the furnitures
 * table. emptyInternal either drops the table or clears its rows, and after a drop create must run
 * again before rows can be added.
 */
package app.cache.table

import app.cache.provider.model.AssemblyThemeProvider
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.DBTableHelper
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import text.Pair

class AssemblyThemeCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseCache(cacheManager, dataLayer), AssemblyThemeProvider {

    override fun tableName(): String = "assembly_themes"

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun create() {
        database.execStatement(
            "CREATE TABLE ${tableName()} (" +
                "_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "price INTEGER," +
                "is_default INTEGER," +
                "assembly_id INTEGER," +
                "position INTEGER " +
                ")"
        )
        // Both indexes cover columns that resultFor filters on, and assembly_id is also the join
        // column in deleteUnusedAssemblyThemes.
        database.execStatement(
            "CREATE INDEX ${tableName()}_assembly_id_idx ON ${tableName()}(assembly_id ASC)"
        )
        database.execStatement(
            "CREATE INDEX ${tableName()}_is_default_idx ON ${tableName()}(is_default ASC)"
        )
    }

    /**
     * With deleteTable the schema and indexes go too, so create must run before the next insert;
     * otherwise only the rows are removed.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS ${tableName()}")
        } else {
            database.delete2(tableName(), null)
        }
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>) = content.map(AssemblyThemeRowMapper)

    /**
     * The query selects theme _ids joined to furnitures on assembly_id where furnitures._id is
     * null. DBTableHelper.deleteMatching uses that query as its condition.
     */
    fun deleteUnusedAssemblyThemes() {
        QueryBuilder.create(200).apply {
            select(tableName(), true, "_id")
            from(tableName())
            leftJoin("furnitures", "assembly_id", tableName(), "assembly_id")
            where("furnitures", "_id", null)
        }.also { where ->
            DBTableHelper.deleteMatching(database, tableName(), where)
        }
    }

    /**
     * Filters are added in the order _id, assembly_id, is_default, and with maybeId null and
     * isDefault false only assembly_id constrains the result. Example: resultFor(null, 5, true,
     * PRICE_DSC) returns the default themes of assembly 5, most expensive first.
     */
    fun resultFor(
        maybeId: Long?,
        assemblyId: Long,
        isDefault: Boolean,
        sorting: SortingOrder
    ) = QueryBuilder.create(400).apply {
        // The column types given to database.query below follow the CREATE TABLE order, so a new
        // column needs a matching entry at the same position there.
        select(tableName(), true)
        from(tableName())
        if (maybeId != null) {
            where(tableName(), "_id", maybeId)
        }
        where(tableName(), "assembly_id", assemblyId)
        if (isDefault) {
            where(tableName(), "is_default", true)
        }
        // The family orderings have no column in this table, so they fall back to ascending name,
        // as does every order not listed.
        when (sorting) {
            SortingOrder.POSITION -> orderBy(tableName(), "position", QueryBuilder.Order.ASC)
            SortingOrder.FAMILY_ASC,
            SortingOrder.FAMILY_DSC,
            SortingOrder.NAME_ASC -> orderBy(tableName(), "name", QueryBuilder.Order.ASC)
            SortingOrder.NAME_DSC -> orderBy(tableName(), "name", QueryBuilder.Order.DESC)
            SortingOrder.PRICE_ASC -> orderBy(tableName(), "price", QueryBuilder.Order.ASC)
            SortingOrder.PRICE_DSC -> orderBy(tableName(), "price", QueryBuilder.Order.DESC)
            else -> orderBy(tableName(), "name", QueryBuilder.Order.ASC)
        }
    }.let { query ->
        database.query(
            query.toString(),
            *arrayOf(
                ColumnType.LONG, // _id
                ColumnType.STRING, // name
                ColumnType.BIG_DECIMAL, // price
                ColumnType.BOOLEAN, // is_default
                ColumnType.LONG, // assembly_id
                ColumnType.LONG // position
            )
        )
    }

    /**
     * Emits exactly one row per API item. The table name is a literal here and must stay equal to
     * tableName().
     */
    private object AssemblyThemeRowMapper : Function<APIContent, DBInsertList> {

        override fun apply(theme: APIContent) = DBInsertList(
            "assembly_themes",
            mutableListOf<ContentValues2>().also {
                val row = ContentValues2()
                // name, price and position come from the data createTranslationData builds, while
                // the ids and the default flag are read straight from the API item.
                val data = createTranslationData(theme)
                row.put("_id", theme.getLong("id"))
                // The API key for the assembly differs from the column name it fills.
                row.put("assembly_id", theme.getLong("accessorization_assembly_id"))
                row.put("name", data.asStringOrNull("name"))
                row.put("price", data.asDoubleOrNull("price"))
                row.put("is_default", theme.getBoolean("is_default"))
                row.put("position", data.asDoubleOrZero("position"))
                it.add(row)
            }
        )
    }
}
