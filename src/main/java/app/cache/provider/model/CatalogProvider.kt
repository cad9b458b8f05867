package app.cache.provider.model

import app.item.factory.DataResult
import text.Pair

/**
 * The cache of the catalogs.
 */
interface CatalogProvider {
    /** The tables a catalog can be looked up through. */
    enum class ForeignKeyType { CATEGORIES }

    /**
     * Queries the catalogs: catalog [catalogId] when not null, the catalog of the item identified
     * by [foreignKey] (table, item id) when not null, else every catalog. The 71 columns are read
     * by position by the catalog data layer.
     */
    fun query(catalogId: Long?, foreignKey: Pair<ForeignKeyType, Long>?): DataResult

    /**
     * Queries the currency that overrides the own currency of catalog [catalogId]: one row with
     * one STRING column, or no row.
     */
    fun query(catalogId: Long): DataResult
}
