/*
 * Keeps a local themes table and its two helper tables filled from API data, and answers theme
 * queries against them. Incoming APIContent records pass through ThemeRowMapper and become one-row
 * insert lists for themes. create builds the schema, and emptyInternal either clears those tables
 * or drops them. deleteUnusedThemes prunes themes whose dressing has no furniture. search builds
 * SQL through QueryBuilder: when tag groups are given it first refills TempThemeTagLinks, then
 * filters, joins and orders themes, and reads the rows with column types that match the request
 * type.
 */
package app.cache.table

import app.cache.provider.model.DressingThemeProvider
import app.cache.provider.model.DressingThemeProvider.ThemeRequestType
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.DBTableHelper
import app.database.refresh.QueryBuilder
import app.database.schema.SchemaScript
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.toolkit.cache.TrimString
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import text.Pair

class DataLayerProvider(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
    BaseCache(cacheManager, dataLayer), DressingThemeProvider {

    /**
     * Turns one APIContent record into a one-row insert for themes. id, reference, is_default and
     * dressing_id are read straight from the content, while name, price, position and
     * config_choice come from the set built by createTranslationData.
     */
    class ThemeRowMapper : Function<APIContent, DBInsertList> {
        override fun apply(content: APIContent): DBInsertList {
            val values = ContentValues2()
            val set = createTranslationData(content)
            values.put("_id", content.getLong("id"))
            values.put("name", set.asStringOrNull("name"))
            values.put("reference", content.getStringOrNull("reference"))
            values.put("price", set.asDoubleOrNull("price"))
            values.put("is_default", content.getBoolean("is_default"))
            values.put("dressing_id", content.getLong("dressing_id"))
            values.put("position", set.asDoubleOrNull("position"))

            val config = set.asStringOrNull("config_choice")
            values.put(
                "cc",
                if (config != null) {
                    // config_choice is split on '|', each part goes through TrimString, and the
                    // parts are joined again with '|', so cc keeps the same separator; a missing
                    // config_choice stores null in cc.
                    val parts = config.split('|')
                    parts.joinToString("|", transform = TrimString)
                } else
                    null
            )
            return DBInsertList("themes", arrayListOf(values))
        }

        companion object {
            /**
             * One shared instance serves every add call; ThemeRowMapper has no fields, so sharing
             * it carries no state from one row to the next.
             */
            val mapper: ThemeRowMapper = ThemeRowMapper()
        }
    }

    override fun add(call: ApiCall, dataApi: Flowable<APIContent>): Flowable<DBInsertList> {
        // Each emitted APIContent maps to its own DBInsertList, so the result stream has one
        // element per incoming record.
        return dataApi.map(ThemeRowMapper.mapper)
    }

    override fun tableName(): String {
        return "themes"
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return listOf()
    }

    /**
     * Empties or drops TempThemeTagLinks and themes_cc_s together with themes, so the helper
     * tables are cleared along with the themes they refer to; after a drop, create must run before
     * any of the three tables is used again.
     */
    override fun emptyInternal(dropTable: Boolean) {
        if (dropTable) {
            database.execStatement("DROP TABLE IF EXISTS themes")
        } else {
            database.delete2("themes", null)
        }
        if (dropTable) {
            database.execStatement("DROP TABLE IF EXISTS TempThemeTagLinks")
        } else {
            database.delete2("TempThemeTagLinks", null)
        }
        if (dropTable) {
            database.execStatement("DROP TABLE IF EXISTS themes_cc_s")
        } else {
            database.delete2("themes_cc_s", null)
        }
    }

    override fun create() {
        database.execStatement(
            "CREATE TABLE themes (_id INTEGER PRIMARY KEY," +
                    "name VARCHAR," +
                    "reference TEXT," +
                    "price INTEGER," +
                    "is_default INTEGER," +
                    "dressing_id INTEGER," +
                    "position INTEGER," +
                    "cc TEXT )"
        )
        // These indexes serve the dressing_id filter that search always applies and the is_default
        // filter it applies when forceAlwaysAvailable is set.
        database.execStatement("CREATE INDEX themes_dressing_id_idx ON themes(dressing_id ASC)")
        database.execStatement("CREATE INDEX themes_is_default_idx ON themes(is_default ASC)")
        // TempThemeTagLinks is scratch space for search, holding a theme_id and the index of a tag
        // group that theme matched.
        database.execStatement("CREATE TABLE TempThemeTagLinks (_id INTEGER PRIMARY KEY,theme_id INTEGER,category INTEGER )")
        database.execStatement("CREATE INDEX TempThemeTagLinks_theme_id_idx ON TempThemeTagLinks(theme_id ASC)")

        // themes_cc_s has no primary key, so the same theme id may appear in several rows; search
        // joins it on _id and compares cc.
        database.execStatement("CREATE TABLE themes_cc_s (_id INTEGER,cc TEXT);")
        database.execStatement(SchemaScript.createStatement())
    }

    override fun deleteUnusedThemes() {
        // Selects ids of themes whose dressing_id finds no row in furnitures: the left join leaves
        // the furnitures columns null for such themes, and the null check on furnitures._id keeps
        // exactly those rows for deleteMatching to remove from themes.
        val furnituresPresentsBuilder = QueryBuilder.create(200)
        furnituresPresentsBuilder.select("themes", true, *arrayOf("_id"))
        furnituresPresentsBuilder.from(*arrayOf("themes"))
        furnituresPresentsBuilder.leftJoin("furnitures", "dressing_id", "themes", "dressing_id")
        furnituresPresentsBuilder.where("furnitures", "_id", null)
        DBTableHelper.deleteMatching(this.database, "themes", furnituresPresentsBuilder)
    }

    override fun linkCcColumn() {
        // Passes the themes table, the themes_cc_s table and the cc column to
        // AppHelpers.fillSearchTable; search reads themes_cc_s when themesIdsAsString is given.
        AppHelpers.fillSearchTable(this, "themes", "themes_cc_s", "cc");
    }

    /**
     * Returns a cursor of theme ids, a single count, or full theme rows depending on type, always
     * limited to dressingId. Tag groups, themesIdsAsString, text, themeId and forceAlwaysAvailable
     * each add a condition only when they are given. A search with tags also rewrites
     * TempThemeTagLinks, so it writes to the database before it reads.
     */
    override fun search(
        themeId: Long?,
        themesIdsAsString: String?,
        dressingId: Long,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        forceAlwaysAvailable: Boolean,
        type: ThemeRequestType,
        order: SortingOrder
    ): DataCursor {
        var join: QueryBuilder.Join
        var requestBuilder: QueryBuilder
        val columns: Array<ColumnType>
        val hasCategories = shadeSearch.hasTags()

        if (hasCategories) {
            // Collects, for each theme, the index of every tag group it matches
            database.delete2("TempThemeTagLinks", null)

            val size = shadeSearch.tags().size
            var selectQuery: QueryBuilder? = null
            // Each tag group i adds a subquery that yields theme_id and the constant i for themes
            // linked to a shade carrying any tag of that group; the subqueries are chained into
            // one select by union.
            for (i in 0 until size) {
                // CHECKSTYLE:OFF MagicNumber
                val tags = shadeSearch.tags()[i]

                val subQuery = QueryBuilder.create(60)
                subQuery.select("theme_links", true, *arrayOf("theme_id"))
                subQuery.selectValue(i, false)
                subQuery.from(*arrayOf("tag_links"))

                join = QueryBuilder.Join("theme_links", "shade_id", "tag_links", "taggable_id")
                // Only tag links whose taggable_type is the shades value count here, so tags
                // attached to other kinds of taggable are ignored.
                join.where("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                subQuery.join(join)
                subQuery.whereIn("tag_links", "tag_id", tags)

                if (selectQuery == null) {
                    selectQuery = subQuery
                } else {
                    selectQuery.union(subQuery)
                }
            }

            // With zero tag groups selectQuery stays null and nothing is inserted.
            selectQuery?.let {
                val insertQuery = QueryBuilder.create(1000)
                insertQuery.insertInto("TempThemeTagLinks", it, *arrayOf("theme_id", "category"))
                database.execStatement(insertQuery.toString())
            }
        }

        requestBuilder = QueryBuilder.create(600)
        when (type) {
            // The columns chosen here must line up with the columns array built below, which the
            // query reads in order.
            ThemeRequestType.IDS_ONLY -> requestBuilder.select("themes", true, *arrayOf("_id"))
            ThemeRequestType.FOR_COUNT -> requestBuilder.selectCount("themes", "_id", true)
            ThemeRequestType.CLASSIC -> requestBuilder.select("themes", true)
            else -> throw IllegalArgumentException("Unsupported theme request type : " + type)
        }
        requestBuilder.from(*arrayOf("themes"))
        if (hasCategories) {
            // Keeps only the themes matching every tag group
            val categoriesFilter = QueryBuilder.create(80)
            categoriesFilter.select("TempThemeTagLinks", true, *arrayOf("category"))
            categoriesFilter.from(*arrayOf("TempThemeTagLinks"))
            categoriesFilter.whereColumnsEqual(
                "TempThemeTagLinks", "theme_id", "themes", "_id"
            )
            categoriesFilter.groupBy("TempThemeTagLinks", "theme_id")
            // With two groups, a theme with rows (5,0) and (5,1) counts 2 and passes, while a
            // theme with only (6,0) counts 1 and is dropped. This holds only while at most one row
            // per theme and group reaches the table.
            categoriesFilter.havingCount(
                QueryBuilder.Comparison.MORE_OR_EQUAL,
                shadeSearch.tags().size
            )
            requestBuilder.whereExists(categoriesFilter)
        }
        if (themesIdsAsString != null) {
            // Joins themes_cc_s on _id and matches its cc against themesIdsAsString, keeping only
            // themes that have such a row.
            join = QueryBuilder.Join("themes_cc_s", "_id", "themes", "_id")
            join.where("themes_cc_s", "cc", themesIdsAsString)
            requestBuilder.join(join)
        }
        if (shadeSearch.hasText()) {
            requestBuilder.join(
                QueryBuilder.Join(
                    "theme_links", "theme_id",
                    "themes", "_id"
                )
            )
            requestBuilder.join(
                QueryBuilder.Join(
                    "shades", "_id",
                    "theme_links", "shade_id"
                )
            )
            // The three like conditions form one any-of group, so a theme matches when its own
            // name, or the name or reference of any linked shade, matches the text.
            val searchQuery = QueryBuilder.WhereGroup.anyOf()
            searchQuery.like(
                "shades", "name",
                shadeSearch.text()
            )
            searchQuery.like(
                "shades", "reference",
                shadeSearch.text()
            )
            searchQuery.like(
                "themes", "name",
                shadeSearch.text()
            )
            requestBuilder.whereGroup(searchQuery)
        }
        if (themeId != null) {
            requestBuilder.where("themes", "_id", themeId)
        }
        // dressingId is applied unconditionally, so every search is scoped to a single dressing.
        requestBuilder.where("themes", "dressing_id", dressingId)
        if (forceAlwaysAvailable) {
            requestBuilder.where("themes", "is_default", true)
        }

        when (order) {
            SortingOrder.POSITION -> {
                requestBuilder.orderBy("themes", "position", QueryBuilder.Order.ASC)
            }
            SortingOrder.NAME_DSC -> {
                requestBuilder.orderBy("themes", "name", QueryBuilder.Order.DESC)
            }
            // The themes table has no family column, so the family orders sort by name ascending,
            // as does any order not listed here.
            SortingOrder.FAMILY_ASC,
            SortingOrder.FAMILY_DSC,
            SortingOrder.NAME_ASC -> {
                requestBuilder.orderBy("themes", "name", QueryBuilder.Order.ASC)
            }
            SortingOrder.PRICE_ASC -> {
                requestBuilder.orderBy("themes", "price", QueryBuilder.Order.ASC)
            }
            SortingOrder.PRICE_DSC -> {
                requestBuilder.orderBy("themes", "price", QueryBuilder.Order.DESC)
            }
            else -> {
                requestBuilder.orderBy("themes", "name", QueryBuilder.Order.ASC)
            }
        }
        columns = when (type) {
            // FOR_COUNT yields one count value, which is read as a single LONG column just like an
            // id.
            ThemeRequestType.IDS_ONLY, ThemeRequestType.FOR_COUNT -> arrayOf(ColumnType.LONG)
            // The eight types follow the column order in create: _id, name, reference, price,
            // is_default, dressing_id, position, cc.
            ThemeRequestType.CLASSIC -> arrayOf(
                ColumnType.LONG,
                ColumnType.STRING,
                ColumnType.STRING,
                ColumnType.BIG_DECIMAL,
                ColumnType.BOOLEAN,
                ColumnType.LONG,
                ColumnType.LONG,
                ColumnType.STRING
            )
            else -> throw IllegalArgumentException("Unsupported theme request type : " + type)
            // CHECKSTYLE:ON MagicNumber
        }

        return this.database.query(requestBuilder.toString(), *columns)
    }

}
