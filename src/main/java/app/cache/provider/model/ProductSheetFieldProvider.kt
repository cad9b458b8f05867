package app.cache.provider.model

import app.item.factory.DataResult

/**
 * The cache of the product sheet fields.
 */
interface ProductSheetFieldProvider {
    /**
     * Queries the fields of catalog [catalogId] (of every catalog when null) whose ids are in
     * [productSheetFieldIds] (whatever their id when empty), in the column order of the table.
     */
    fun resultsFor(catalogId: Long?, productSheetFieldIds: Collection<Long>): DataResult
}
