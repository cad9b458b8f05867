/*
 * Callable that writes the given rows into furnitures_search through the owner's cache database in
 * a single insertAll call.
 */
package app.cache.table

import app.collections.IoUtils
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList

internal class FurnitureSearchInsert(
    private val owner: CacheOwner,
    private val furnitures: List<ContentValues2>
) : () -> Unit {
    override fun invoke() {
        this@FurnitureSearchInsert.owner.cache.database.insertAll(IoUtils.asList(DBInsertList("furnitures_search", furnitures)))
    }
}
