/*
 * Turns company API records into rows of a local companies table and reads companies back by
 * following catalog, category or furniture links. The add method maps each incoming record to a
 * one-row insert list, and create and emptyInternal manage the table itself. Both getCompanyOf
 * overloads build a joined query through selectByForeignKey and turn its first row into a Company
 * with mapCompany. mapCompany also registers that Company in the shared DataLayer instance.
 */
package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import text.Pair
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import io.reactivex.rxjava3.core.Flowable

class CompanyCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = COMPANIES_TABLE_NAME

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * Each APIContent emitted upstream becomes one DBInsertList holding exactly one row, so the
     * output stream keeps a one-to-one count with its input.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map {
        val values = ContentValues2()
        val list = mutableListOf<ContentValues2>()

        values.put("_id", it["id"])
        // The stored mode is the server value of whatever Mode3d.safeFromValue returns for the
        // received string; a record without visualization_mode passes VIEWER's server value
        // instead.
        values.put(COMPANY_VISUALIZATION_MODE, Mode3d.safeFromValue(it.getString(
                "visualization_mode",
                Mode3d.VIEWER.serverValue())).serverValue())
        // Missing price and background flags are stored as false.
        values.put(COMPANY_DISPLAY_PRICE, it.getBoolean(COMPANY_DISPLAY_PRICE, false))
        values.put(COMPANY_DISPLAY_CATALOG_BACKGROUND, it.getBoolean(COMPANY_DISPLAY_CATALOG_BACKGROUND, false))
        list.add(values)

        DBInsertList(COMPANIES_TABLE_NAME, list)
    }

    override fun create() {
        database.execStatement(STATEMENT_CREATE_COMPANIES_TABLE)
    }

    /**
     * Dropping removes the table itself, so create has to run again before the next insert;
     * otherwise delete2 is called with a null condition and the table stays.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) database.execStatement("DROP TABLE IF EXISTS " + tableName())
        else database.delete2(tableName(), null)
    }

    /**
     * Returns the company of the provided category, or null.
     */
    fun getCompanyOf(category: Category) = selectByForeignKey(Pair("categories",
            category.id())).use { cursor -> if (cursor.moveToNext()) mapCompany(cursor) else null }

    /**
     * Returns the company of the provided catalog, or null.
     */
    fun getCompanyOf(catalog: Catalog) = selectByForeignKey(Pair("catalogs",
            catalog.id)).use { cursor -> if (cursor.moveToNext()) mapCompany(cursor) else null }

    /**
     * Returns a Company cursor, restricted by the provided foreign key (table name and `_id`)
     * when one is given.
     */
    private fun selectByForeignKey(pair: Pair<String, Long>?): Cursor2 {
        // mapCompany reads these columns by index, 0 is _id, 1 the visualization mode and 2 the
        // catalog background flag, and the three column types passed to database.query follow the
        // same order; display_price is not selected.
        val statement = QueryBuilder.create(10 * 40)
        statement.select(tableName(),
                true,
                "_id",
                COMPANY_VISUALIZATION_MODE,
                COMPANY_DISPLAY_CATALOG_BACKGROUND
        )

        statement.from(tableName())
        // A null pair adds no join and no filter, so the query covers every company row.
        pair?.apply {
            when (first) {
                "categories" -> {
                    // A category reaches its company in two hops, companies._id to
                    // catalogs.company_id and then catalogs._id to categories.catalog_id, with the
                    // category id filtered on the second join; category 42 yields the company
                    // owning the catalog that holds category 42.
                    statement.join(QueryBuilder.Join("catalogs",
                            "company_id",
                            tableName(),
                            "_id"))

                    val join = QueryBuilder.Join("categories",
                            "catalog_id",
                            "catalogs",
                            "_id")
                    join.where("categories",
                            "_id",
                            second)
                    statement.join(join)
                }
                "catalogs" -> {
                    // A catalog needs a single join, and the catalog id filter sits on it.
                    val join = QueryBuilder.Join("catalogs",
                            "company_id",
                            tableName(), "_id")
                    join.where("catalogs",
                            "_id",
                            second)
                    statement.join(join)
                }
                "furnitures" -> {
                    // This follows the same two-hop path as for categories, ending at
                    // furnitures.catalog_id; any other key name throws IllegalArgumentException.
                    statement.join(QueryBuilder.Join("catalogs",
                            "company_id",
                            tableName(),
                            "_id"))
                    val join = QueryBuilder.Join("furnitures",
                            "catalog_id",
                            "catalogs",
                            "_id")
                    join.where("furnitures",
                            "_id",
                            second)
                    statement.join(join)
                }
                else -> throw IllegalArgumentException("Unknow company foreign key type !")
            }
        }
        return database.query(statement.toString(),
                Cursor2.ColumnType.INT,
                Cursor2.ColumnType.STRING,
                Cursor2.ColumnType.BOOLEAN)
    }


    /**
     * Maps a [Company] item from the cursor's current row and registers it in the data layer.
     */
    private fun mapCompany(cursor: Cursor2): Company {
        // Only the current row is read, so callers move the cursor first; getCompanyOf closes it
        // through use once this returns.
        val company = Company(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getBoolean(2))
        // Every mapped company goes to the global DataLayer, so each getCompanyOf hit registers it
        // again.
        DataLayer.instance().addCompany(company)
        return company
    }

    companion object {
        /**
         * These column names are shared by add, the select list and the creation statement.
         */
        private const val COMPANIES_TABLE_NAME = "companies"
        private const val COMPANY_VISUALIZATION_MODE = "visualization_mode"
        private const val COMPANY_DISPLAY_PRICE = "display_price"
        private const val COMPANY_DISPLAY_CATALOG_BACKGROUND = "display_catalog_background"

        /**
         * Company table creation statement
         */
        private const val STATEMENT_CREATE_COMPANIES_TABLE = "CREATE TABLE " +
                COMPANIES_TABLE_NAME +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY," +
                COMPANY_VISUALIZATION_MODE +
                " VARCHAR," +
                COMPANY_DISPLAY_PRICE +
                " BOOLEAN" +
                "," + COMPANY_DISPLAY_CATALOG_BACKGROUND + " BOOLEAN" +
                " )"
    }
}
