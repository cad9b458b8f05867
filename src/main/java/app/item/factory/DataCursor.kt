package app.item.factory

import app.database.refresh.Cursor2

/**
 * The rows a data layer reads from a cache table: the result of a database query, read column by
 * column in the order of its select.
 */
typealias DataCursor = Cursor2
