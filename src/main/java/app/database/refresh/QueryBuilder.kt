package app.database.refresh

import android.database.DatabaseUtils
import java.math.BigDecimal

/**
 * Builds an SQL SELECT (or INSERT ... SELECT) from its clauses; [toString] gives the statement.
 *
 * Clauses may be added in any order: each goes to its own section, and the sections are joined
 * in SQL order. Values are written into the text as SQL literals: strings quoted and escaped,
 * booleans as 1 or 0, null as NULL. Columns are always qualified by their table, as
 * `table.column`.
 */
class QueryBuilder private constructor(private val capacity: Int) {

    /**
     * Sort direction of [orderBy].
     */
    enum class Order { ASC, DESC }

    /**
     * Comparison operator of [havingCount].
     */
    enum class Comparison(internal val sql: String) { MORE_OR_EQUAL(">=") }

    /**
     * An inner join of [table] on `table.column = otherTable.otherColumn`, which [where] and
     * [whereIn] narrow with more conditions on the joined rows.
     */
    class Join(table: String, column: String, otherTable: String, otherColumn: String) {

        private val clause = StringBuilder("INNER JOIN ").append(table)
            .append(" ON ").append(column(table, column))
            .append(" = ").append(column(otherTable, otherColumn))

        /**
         * Also requires `table.column` to equal [value], or to be NULL when [value] is null.
         */
        fun where(table: String, column: String, value: Any?) {
            clause.append(" AND ").append(equality(table, column, value))
        }

        /**
         * Also requires `table.column` to be one of [values].
         */
        fun whereIn(table: String, column: String, values: Collection<*>) {
            clause.append(" AND ").append(inList(table, column, values))
        }

        override fun toString(): String = clause.toString()
    }

    /**
     * Conditions joined by OR, added to a query as one parenthesized condition by [whereGroup].
     */
    class WhereGroup private constructor(private val separator: String) {

        private val conditions = mutableListOf<String>()

        /**
         * Adds the condition that `table.column` contains [text].
         */
        fun like(table: String, column: String, text: String) {
            val escaped = text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
            conditions.add(column(table, column) + " LIKE " + literal("%$escaped%") + " ESCAPE '\\'")
        }

        override fun toString(): String = conditions.joinToString(separator)

        companion object {
            /**
             * A group that holds when any of its conditions holds.
             */
            fun anyOf(): WhereGroup = WhereGroup(" OR ")
        }
    }

    private var distinct = false
    private var insert = ""
    private val columns = StringBuilder()
    private val tables = mutableListOf<String>()
    private val joins = StringBuilder()
    private val groups = StringBuilder()
    private val havings = StringBuilder()
    private val unions = StringBuilder()
    private val orders = StringBuilder()

    /**
     * The WHERE section of the query, keywords included: " WHERE a AND b". Conditions may be
     * appended to it directly, provided [hasWhere] is kept true once it holds one.
     */
    val builder = StringBuilder()

    /**
     * True once [builder] holds a condition, so the next one is joined with AND.
     */
    var hasWhere = false

    /**
     * Makes the query return distinct rows, or not.
     */
    fun distinct(value: Boolean) {
        distinct = value
    }

    /**
     * Selects [columns] of [table], or all its columns when none is given. With [distinct] the
     * query returns distinct rows.
     */
    fun select(table: String, distinct: Boolean, vararg columns: String) {
        if (columns.isEmpty()) {
            addColumn(distinct, "$table.*")
        } else {
            for (column in columns) {
                addColumn(distinct, column(table, column))
            }
        }
    }

    /**
     * Selects the constant [value]. With [distinct] the query returns distinct rows.
     */
    fun selectValue(value: Any, distinct: Boolean) {
        addColumn(distinct, literal(value))
    }

    /**
     * Selects the number of non-null `table.column` values, counting each value once with
     * [distinct].
     */
    fun selectCount(table: String, column: String, distinct: Boolean) {
        addColumn(false, "COUNT(" + (if (distinct) "DISTINCT " else "") + column(table, column) + ")")
    }

    /**
     * Selects the number of rows, then `table.column` of one of them.
     */
    fun selectCountAndColumn(table: String, column: String) {
        addColumn(false, "COUNT(*)")
        addColumn(false, column(table, column))
    }

    /**
     * Selects [ifExists] if [query] returns a row, else [otherwise].
     */
    fun selectCaseExists(query: QueryBuilder, ifExists: Any, otherwise: Any) {
        addColumn(false, "CASE WHEN EXISTS ($query) THEN ${literal(ifExists)} ELSE ${literal(otherwise)} END")
    }

    /**
     * Selects the single value of [query] converted to the SQL [type].
     */
    fun selectCast(query: QueryBuilder, type: String) {
        addColumn(false, "CAST(($query) AS $type)")
    }

    /**
     * Reads from [tables].
     */
    fun from(vararg tables: String) {
        this.tables.addAll(tables)
    }

    /**
     * Adds an inner [join].
     */
    fun join(join: Join) {
        joins.append(' ').append(join)
    }

    /**
     * Adds a left join of [table] on `table.column = otherTable.otherColumn`: rows without a
     * match are kept, with NULL in the columns of [table].
     */
    fun leftJoin(table: String, column: String, otherTable: String, otherColumn: String) {
        joins.append(" LEFT JOIN ").append(table)
            .append(" ON ").append(column(table, column))
            .append(" = ").append(column(otherTable, otherColumn))
    }

    /**
     * Requires `table.column` to equal [value], or to be NULL when [value] is null.
     */
    fun where(table: String, column: String, value: Any?) {
        addWhere(equality(table, column, value))
    }

    /**
     * Requires `table.column` to be one of [values]; an empty collection matches no row.
     */
    fun whereIn(table: String, column: String, values: Collection<*>) {
        addWhere(inList(table, column, values))
    }

    /**
     * Requires `table.column` to equal `otherTable.otherColumn`.
     */
    fun whereColumnsEqual(table: String, column: String, otherTable: String, otherColumn: String) {
        addWhere(column(table, column) + " = " + column(otherTable, otherColumn))
    }

    /**
     * Requires [query] to return at least one row.
     */
    fun whereExists(query: QueryBuilder) {
        addWhere("EXISTS ($query)")
    }

    /**
     * Requires [query] to return no row.
     */
    fun whereNotExists(query: QueryBuilder) {
        addWhere("NOT EXISTS ($query)")
    }

    /**
     * Requires the conditions of [group], as one parenthesized condition.
     */
    fun whereGroup(group: WhereGroup) {
        addWhere("($group)")
    }

    /**
     * Groups the rows by `table.column`.
     */
    fun groupBy(table: String, column: String) {
        groups.append(if (groups.isEmpty()) " GROUP BY " else ", ").append(column(table, column))
    }

    /**
     * Keeps the groups whose row count compares to [count] as [comparison] says.
     */
    fun havingCount(comparison: Comparison, count: Int) {
        havings.append(if (havings.isEmpty()) " HAVING " else " AND ")
            .append("COUNT(*) ").append(comparison.sql).append(' ').append(count)
    }

    /**
     * Sorts by `table.column` in [order], after the sorts already added.
     */
    fun orderBy(table: String, column: String, order: Order) {
        orders.append(if (orders.isEmpty()) " ORDER BY " else ", ")
            .append(column(table, column)).append(' ').append(order.name)
    }

    /**
     * Adds the rows of [query], which selects as many columns; duplicate rows are removed.
     */
    fun union(query: QueryBuilder) {
        unions.append(" UNION ").append(query)
    }

    /**
     * Makes this an insert into [columns] of [table] of the rows of [query].
     */
    fun insertInto(table: String, query: QueryBuilder, vararg columns: String) {
        insert = "INSERT INTO $table (" + columns.joinToString(", ") + ") $query"
    }

    private fun addColumn(distinct: Boolean, column: String) {
        if (distinct) {
            this.distinct = true
        }
        if (columns.isNotEmpty()) {
            columns.append(", ")
        }
        columns.append(column)
    }

    private fun addWhere(condition: String) {
        builder.append(if (hasWhere) " AND " else " WHERE ").append(condition)
        hasWhere = true
    }

    override fun toString(): String {
        val sql = StringBuilder(capacity).append(insert)
        if (columns.isNotEmpty()) {
            sql.append("SELECT ").append(if (distinct) "DISTINCT " else "").append(columns)
        }
        if (tables.isNotEmpty()) {
            sql.append(" FROM ").append(tables.joinToString(", "))
        }
        return sql.append(joins).append(builder).append(groups).append(havings).append(unions)
            .append(orders).toString()
    }

    companion object {

        /**
         * An empty builder; [capacity] is the expected length of the statement.
         */
        fun create(capacity: Int): QueryBuilder = QueryBuilder(capacity)

        /**
         * The condition that `table.column` equals [value], or is NULL when [value] is null, as
         * the where clause of an update or a delete.
         */
        fun equalsClause(table: String, column: String, value: Any?): String =
            equality(table, column, value)

        private fun column(table: String, column: String) = "$table.$column"

        private fun equality(table: String, column: String, value: Any?): String =
            if (value == null) column(table, column) + " IS NULL"
            else column(table, column) + " = " + literal(value)

        private fun inList(table: String, column: String, values: Collection<*>): String =
            column(table, column) + " IN (" + values.joinToString(", ") { literal(it) } + ")"

        /**
         * [value] as an SQL literal.
         */
        private fun literal(value: Any?): String = when (value) {
            null -> "NULL"
            is Boolean -> if (value) "1" else "0"
            is BigDecimal -> value.toPlainString()
            is Number -> value.toString()
            else -> DatabaseUtils.sqlEscapeString(value.toString())
        }
    }
}
