package app.item.factory

import app.database.refresh.Cursor2

/**
 * The rows returned by a cache table query; the same result as [DataCursor].
 */
typealias DataResult = Cursor2
