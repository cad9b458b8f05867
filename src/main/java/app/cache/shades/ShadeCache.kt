/*
 * Caches shades in a local SQL database and answers filtered queries over them. add() turns each
 * API record into a "shades" row and its "shade_category_links" rows, while create() and
 * emptyInternal() build, clear or drop the four tables. databaseResultFor() with a search first
 * refills TempShadeTagLinks from tag_links, then reads it back in a correlated subquery, so the
 * two steps share that table within one call. Both query methods go through joinShadeRequest,
 * which keeps only shades linked to the part instance's zone and dressing and, when given a config
 * choice, to matching shades_cc_search rows.
 */
package app.cache.shades

import app.cache.table.BaseCache
import app.cache.table.manager.CacheManager
import app.database.schema.shades.ShadeSchema
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2
import app.database.refresh.DBInsertList
import app.database.refresh.DBTableHelper
import app.database.refresh.QueryBuilder as SQLBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import app.cache.provider.model.ShadeProvider
import app.toolkit.cache.TrimString
import text.Pair
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.typing.ShadeClassifier
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ShadeCache(cacheManager: CacheManager, dataLayerType: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayerType), ShadeProvider {

    override fun tableName(): String {
        return "shades"
    }

    /**
     * Each shade gives its row in "shades", then its rows in "shade_category_links".
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        // concatMapIterable keeps the input order, so each shade's two insert lists come before
        // those of the next shade.
        return content.concatMapIterable { listOf(ShadeMapper.apply(it), CategoryLinkMapper.apply(it)) }
    }

    override fun emptyInternal(recreate: Boolean) {
        // With recreate the four tables are dropped so create() can build them again; otherwise
        // delete2 is called with a null condition and the table definitions stay.
        if (recreate) {
            database.execStatement("DROP TABLE IF EXISTS " + "shades")
        } else {
            database.delete2("shades", null)
        }
        if (recreate) {
            database.execStatement("DROP TABLE IF EXISTS " + "TempShadeTagLinks")
        } else {
            database.delete2("TempShadeTagLinks", null)
        }
        if (recreate) {
            database.execStatement("DROP TABLE IF EXISTS " + "shades_cc_search")
        } else {
            database.delete2("shades_cc_search", null)
        }
        if (recreate) {
            database.execStatement("DROP TABLE IF EXISTS " + "shade_category_links")
        } else {
            database.delete2("shade_category_links", null)
        }
    }

    override fun create() {
        database.execStatement("CREATE TABLE shades (_id INTEGER PRIMARY KEY,name VARCHAR,price REAL,catalog_id INTEGER,reference VARCHAR,internal_reference VARCHAR,surface REAL,unit VARCHAR,description VARCHAR,categories VARCHAR,position INTEGER,family TEXT,classifier TEXT,config_choice TEXT )")
        // ecotax is added after the CREATE, so it is the fifteenth and last column, which the
        // CLASSIC type array in databaseResultFor relies on.
        database.execStatement("ALTER TABLE shades ADD COLUMN ecotax REAL")
        database.execStatement(ShadeSchema.shadesStatement())
        database.execStatement("CREATE TABLE shades_cc_search (_id INTEGER,config_choice TEXT);")
        database.execStatement(ShadeSchema.configChoiceSearchStatement())
        database.execStatement("CREATE TABLE TempShadeTagLinks (_id INTEGER PRIMARY KEY,shade_id INTEGER,category INTEGER )")
        // The shade_id indexes here and below serve the subqueries that match shade_id against
        // shades._id.
        database.execStatement("CREATE INDEX TempShadeTagLinks_shade_id_idx ON TempShadeTagLinks(shade_id ASC)")
        database.execStatement("CREATE TABLE shade_category_links (_id INTEGER PRIMARY KEY,shade_id INTEGER,shade_category_id INTEGER,name TEXT )")
        database.execStatement("CREATE INDEX shade_category_links_shade_id_idx ON shade_category_links(shade_id ASC)")
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return emptyList()
    }

    // Deletes the rows whose linked row in the other table is missing
    fun deleteUnusedShades() {
        // Order matters: links and configurations whose dressing has no row in furnitures go
        // first, so shades left without any link by that step are deleted in the same pass. Each
        // query left-joins and keeps rows where the joined _id is null, meaning no match; the cast
        // picks the Long overload of where().
        val dressingLinks = SQLBuilder.create(200)
        dressingLinks.select("dressing_shade_link", true, "_id")
        dressingLinks.from("dressing_shade_link")
        dressingLinks.leftJoin("furnitures", "dressing_id", "dressing_shade_link", "dressing_id")
        dressingLinks.where("furnitures", "_id", null as Long?)
        DBTableHelper.deleteMatching(database, "dressing_shade_link", dressingLinks)

        val dressingConfigurations = SQLBuilder.create(200)
        dressingConfigurations.select("dressing_configuration", true, "_id")
        dressingConfigurations.from("dressing_configuration")
        dressingConfigurations.leftJoin("furnitures", "dressing_id", "dressing_configuration", "dressing_id")
        dressingConfigurations.where("furnitures", "_id", null as Long?)
        DBTableHelper.deleteMatching(database, "dressing_configuration", dressingConfigurations)

        val unusedShades = SQLBuilder.create(200)
        unusedShades.select("shades", true, "_id")
        unusedShades.from("shades")
        unusedShades.leftJoin("dressing_shade_link", "shade_id", "shades", "_id")
        unusedShades.where("dressing_shade_link", "_id", null as Long?)
        DBTableHelper.deleteMatching(database, "shades", unusedShades)
    }

    fun prepareSearch() {
        // Passes the shades table, the shades_cc_search table and its config_choice column;
        // joinShadeRequest filters on the rows of shades_cc_search.
        AppHelpers.fillSearchTable(this, "shades", "shades_cc_search", "config_choice")
    }

    /**
     * Matches the search text against either the name or the reference column of shades, combined
     * with OR inside one group.
     */
    class TextSearchBuilder(private val shadeSearchOutput: ShadeSearch.ShadeSearchOutput) : (SQLBuilder) -> Unit {

        override fun invoke(query: SQLBuilder) {
            val clause = SQLBuilder.WhereGroup.anyOf()
            clause.like("shades", "name", shadeSearchOutput.text())
            clause.like("shades", "reference", shadeSearchOutput.text())
            query.whereGroup(clause)
        }
    }

    override fun databaseResultFor(shadeId: Long?, shadeReference: String?, configChoice: String?, dressing: Configuration, partInstance: PartInstance,
                          shadeSearchOutput: ShadeSearch.ShadeSearchOutput, type: ShadeProvider.ShadeRequestType, sortingOrder: SortingOrder): DataResult {

        if (shadeSearchOutput.hasTags()) {
            // Rows from an earlier call are cleared first, so only this search's tag groups are
            // counted later.
            database.delete2("TempShadeTagLinks", null)
            val tagGroupCount = shadeSearchOutput.tags().size
            var tagClause: SQLBuilder? = null
            // Each tag group i becomes a select of (taggable_id, i) for shades carrying any tag id
            // of that group, and the groups are unioned into one insert. With tags [[3,4],[7]], a
            // shade tagged 4 gets a row with category 0 and a shade tagged 7 one with category 1.
            for (i in 0 until tagGroupCount) {
                val shadeTagsValues = shadeSearchOutput.tags()[i]
                val tagQuery = SQLBuilder.create(60)
                tagQuery.select("tag_links", true, "taggable_id")
                tagQuery.selectValue(i, false)
                tagQuery.from("tag_links")
                tagQuery.where("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                tagQuery.whereIn("tag_links", "tag_id", shadeTagsValues)
                if (tagClause == null) {
                    tagClause = tagQuery
                } else {
                    tagClause.union(tagQuery)
                }
            }
            if (tagClause != null) {
                val sql = SQLBuilder.create(1000)
                sql.insertInto("TempShadeTagLinks", tagClause, "shade_id", "category")
                database.execStatement(sql.toString())
            }
        }

        val query = SQLBuilder.create(5000)
        val idColumn: Array<Cursor2.ColumnType>
        when (type) {
            ShadeProvider.ShadeRequestType.CLASSIC -> {
                query.select("shades", true)
                // The types follow the shades column order from create(), from _id (LONG) to
                // ecotax (BIG_DECIMAL), 15 in all; a new column needs a new type at the same
                // place.
                idColumn = arrayOf(Cursor2.ColumnType.LONG, Cursor2.ColumnType.STRING, Cursor2.ColumnType.BIG_DECIMAL, Cursor2.ColumnType.INT, Cursor2.ColumnType.STRING, Cursor2.ColumnType.STRING, Cursor2.ColumnType.BIG_DECIMAL, Cursor2.ColumnType.STRING, Cursor2.ColumnType.STRING, Cursor2.ColumnType.STRING, Cursor2.ColumnType.LONG, Cursor2.ColumnType.STRING, Cursor2.ColumnType.STRING, Cursor2.ColumnType.STRING, Cursor2.ColumnType.BIG_DECIMAL)

            }
            ShadeProvider.ShadeRequestType.FOR_COUNT -> {
                // A count yields a single LONG column, and ordering is skipped for it further
                // down.
                query.selectCount("shades", "_id", true)
                idColumn = arrayOf(Cursor2.ColumnType.LONG)
            }
            ShadeProvider.ShadeRequestType.IDS_ONLY -> {
                query.select("shades", true, "_id")
                idColumn = arrayOf(Cursor2.ColumnType.LONG)
            }
            else -> throw IllegalArgumentException("Unsupported request type : $type")
        }

        query.from("shades")

        joinShadeRequest(query, partInstance, configChoice)

        // Asking for shades without categories takes precedence over any category filter: NOT
        // EXISTS keeps shades that have no row in shade_category_links.
        if (shadeSearchOutput.onlyItemsWithoutCategories()) {
            val withoutCategoriesQuery = SQLBuilder.create(60)
            withoutCategoriesQuery.select("shade_category_links", false, "shade_category_id")
            withoutCategoriesQuery.from("shade_category_links")
            withoutCategoriesQuery.whereColumnsEqual("shade_category_links", "shade_id", "shades", "_id")
            query.whereNotExists(withoutCategoriesQuery)
        } else if (shadeSearchOutput.hasCategories(true)) {
            // Otherwise an inner join keeps only shades linked to at least one of the requested
            // category ids.
            val joinCategories = SQLBuilder.Join("shade_category_links", "shade_id", "shades", "_id")
            joinCategories.whereIn("shade_category_links", "shade_category_id", shadeSearchOutput.categoryIds(true))
            query.join(joinCategories)
        }

        if (shadeSearchOutput.hasTags()) {
            // A shade passes only if its TempShadeTagLinks rows reach as many categories as there
            // are tag groups, so every group must match. With two groups, a shade tagged only 7
            // has one row, 1 < 2, and is dropped.
            val tagClause = SQLBuilder.create(80)
            tagClause.select("TempShadeTagLinks", true, "category")
            tagClause.from("TempShadeTagLinks")
            tagClause.whereColumnsEqual("TempShadeTagLinks", "shade_id", "shades", "_id")
            tagClause.groupBy("TempShadeTagLinks", "shade_id")
            tagClause.havingCount(SQLBuilder.Comparison.MORE_OR_EQUAL, shadeSearchOutput.tags().size)
            query.whereExists(tagClause)
        }

        if (shadeSearchOutput.hasText()) {
            val textSearch = TextSearchBuilder(shadeSearchOutput)
            // The text conditions are built apart and appended as one parenthesized group
            query.builder.append(if (query.hasWhere) " AND" else " WHERE").append("(")
            // The group is built on an empty builder whose text starts with WHERE; that keyword is
            // trimmed off and the rest is wrapped in parentheses, so the OR stays inside the
            // group. Setting hasWhere makes the id and reference filters below join with AND.
            val textQuery = SQLBuilder.create(100)
            textSearch.invoke(textQuery)
            query.builder.append(textQuery.toString().trim().removePrefix("WHERE")).append(")")
            query.hasWhere = true
        }

        // Exact shade id and internal reference filters narrow the result further when given.
        if (shadeId != null) {
            query.where("shades", "_id", shadeId)
        }
        if (shadeReference != null) {
            query.where("shades", "internal_reference", shadeReference)
        }
        if (type != ShadeProvider.ShadeRequestType.FOR_COUNT) {
            // Any order not listed falls back to name ascending.
            when (sortingOrder) {
                SortingOrder.NAME_ASC -> query.orderBy("shades", "name", SQLBuilder.Order.ASC)
                SortingOrder.NAME_DSC -> query.orderBy("shades", "name", SQLBuilder.Order.DESC)
                SortingOrder.PRICE_ASC -> query.orderBy("shades", "price", SQLBuilder.Order.ASC)
                SortingOrder.PRICE_DSC -> query.orderBy("shades", "price", SQLBuilder.Order.DESC)
                SortingOrder.POSITION -> query.orderBy("shades", "position", SQLBuilder.Order.ASC)
                SortingOrder.FAMILY_ASC -> query.orderBy("shades", "family", SQLBuilder.Order.ASC)
                SortingOrder.FAMILY_DSC -> query.orderBy("shades", "family", SQLBuilder.Order.DESC)
                else -> query.orderBy("shades", "name", SQLBuilder.Order.ASC)
            }
        }
        // The column types are spread so the cursor reads each selected column with its type.
        return database.query(query.toString(), *idColumn)
    }

    /**
     * Answers whether the part instance has any shade link, optionally narrowed to one shade id,
     * taken from the link's shade_id, and to an internal reference. CASE EXISTS gives 1 or 0, cast
     * to INTEGER and read as a BOOLEAN in a single row.
     */
    fun databaseResultFor(shadeId: Long?, reference: String?, configChoice: String?, linkedItem: PartInstance): DataResult {
        val linkedItems = SQLBuilder.create(200)
        linkedItems.select("dressing_shade_link", true, "_id")
        linkedItems.from("shades")
        joinShadeRequest(linkedItems, linkedItem, configChoice)

        shadeId?.let {
            linkedItems.where("dressing_shade_link", "shade_id", it)
        }

        reference?.let {
            linkedItems.where("shades", "internal_reference", it)
        }

        val q = SQLBuilder.create(300)
        val c = SQLBuilder.create(300)
        c.selectCaseExists(linkedItems, 1, 0)
        q.selectCast(c, "INTEGER")
        return database.query(q.toString(), Cursor2.ColumnType.BOOLEAN)
    }

    fun joinShadeRequest(query: SQLBuilder, item: PartInstance, configChoice: String?) {
        // The inner join keeps only shades whose link has zone_id equal to the compatibility's
        // targetId and dressing_id equal to its containerId.
        val join = SQLBuilder.Join("dressing_shade_link", "shade_id", "shades", "_id")
        join.where("dressing_shade_link", "zone_id", item.compatibility().targetId)
        join.where("dressing_shade_link", "dressing_id", item.compatibility().containerId)
        query.join(join)

        // A config choice adds a join on shades_cc_search by shade _id with an exact config_choice
        // value, so shades without such a search row are left out.
        if (configChoice != null) {
            val joinLinked = SQLBuilder.Join("shades_cc_search", "_id", "shades", "_id")
            joinLinked.where("shades_cc_search", "config_choice", configChoice)
            query.join(joinLinked)
        }
    }

    /**
     * Builds one "shades" row per record; text fields come from the translation data, while id,
     * catalog_id, internal_reference, surface, classifier and ecotax are read from the record
     * itself.
     */
    object ShadeMapper : Function<APIContent, DBInsertList> {

        override fun apply(input: APIContent): DBInsertList {
            val values = ContentValues2()
            val rows = ArrayList<ContentValues2>()
            val translations = createTranslationData(input)
            values.put("_id", input.getLong("id"))

            values.put("name", translations.asStringOrNull("name"))
            values.put("price", translations.asDoubleOrNull("price"))
            values.put("catalog_id", input.getLong("catalog_id"))
            values.put("reference", translations.asStringOrNull("reference"))
            values.put("internal_reference", input.getStringOrNull("internal_reference"))
            val configChoice = translations.asStringOrNull("config_choice")
            // Each '|'-separated part goes through TrimString and the parts are joined again with
            // '|'; a null value stays null. The categories field below is handled the same way.
            val concat = configChoice?.split('|')?.joinToString("|", transform = TrimString)
            values.put("config_choice", concat)
            values.put("description", translations.asStringOrNull("description"))
            values.put("surface", input.getDouble("surface"))
            values.put("unit", translations.asStringOrNull("unit"))
            val categories = translations.asStringOrNull("categories")?.split('|')?.joinToString("|", transform = TrimString)
            values.put("categories", categories)
            values.put("position", translations.asDoubleOrNull("position"))
            values.put("family", translations.asStringOrNull("family")?.trim())
            values.put("classifier", ShadeClassifier.toCleanValue(input.getStringOrNull("classifier")))
            values.put("ecotax", input.getDouble("ecotax"))
            rows.add(values)
            return DBInsertList("shades", rows)
        }
    }

    /**
     * The links of a shade to its categories: the server lists their ids in "shade_category_ids"
     * and their names, in the same order, in the translated "categories" ('|'-separated). One row
     * per id, in the server's order; a shade without ids gives no row.
     */
    object CategoryLinkMapper : Function<APIContent, DBInsertList> {

        override fun apply(input: APIContent): DBInsertList {
            val shadeId = input.getLong("id")
            // A missing categories field gives an empty name list, so every row then gets a null
            // name.
            val names = createTranslationData(input).asStringOrNull("categories")?.split('|')?.map(TrimString).orEmpty()
            // A missing field, or one that is not a List, gives no ids and so an empty insert list
            // for the table.
            val ids = (input["shade_category_ids"] as? List<*>).orEmpty()
            val rows = ArrayList<ContentValues2>(ids.size)
            ids.forEachIndexed { index, id ->
                val values = ContentValues2()
                values.put("shade_id", shadeId)
                // Every id must be a Number; any other element makes the cast throw.
                values.put("shade_category_id", (id as Number).toLong())
                // Names are matched by position, and a shorter name list leaves the rest null: ids
                // [5, 9] with categories "Oak" give (5, "Oak") and (9, null).
                values.put("name", names.getOrNull(index))
                rows.add(values)
            }
            return DBInsertList("shade_category_links", rows)
        }
    }
}
