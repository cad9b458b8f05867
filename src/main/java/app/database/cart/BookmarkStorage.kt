/*
 * Keeps a bookmarks table of furniture ids in the shared database, and reads and edits it. Every
 * operation reaches the table through getDatabase() cast to DatabaseHelper, so the database must
 * be of that type. create() must run before any read or write, and empty() drops the table, after
 * which create() has to run again. Reads come either as a cached Flowable or as a synchronous
 * check. Writes are Completables whose work runs inside runInTransaction.
 */
package app.database.cart

import app.cache.DatabaseHelper
import app.database.refresh.Cursor2
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

internal class BookmarkStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer) {
    /**
     * furniture_id is the primary key, so each id can appear only once in the table.
     */
    override fun create() {
        (getDatabase() as DatabaseHelper).execStatement("CREATE TABLE bookmarks (furniture_id INTEGER PRIMARY KEY )")
        (getDatabase() as DatabaseHelper).execStatement("CREATE INDEX bookmarks_furniture_id_idx ON bookmarks(furniture_id ASC)")
    }

    override fun empty() {
        (getDatabase() as DatabaseHelper).execStatement(
            "DROP TABLE IF EXISTS " + "bookmarks"
        )
    }

    fun getBookmarks(): Flowable<Long> {
        // The query runs on the computation scheduler on the first subscription only. Because of
        // cache(), later subscribers to the same returned Flowable replay those ids and do not see
        // bookmarks changed afterwards.
        return Flowable.create<Long>({ call ->
            val cursor = (getDatabase() as DatabaseHelper).query(
                QueryBuilder.create(20).apply {
                    select(
                        "bookmarks",
                        true,
                        "furniture_id"
                    )
                    from("bookmarks")
                }.toString(),
                *arrayOf<Cursor2.ColumnType>(Cursor2.ColumnType.LONG)
            )
            cursor.use { it ->
                try {
                    // Checking isCancelled before each row stops reading once the subscriber has
                    // gone. A failure while reading is sent as onError, and use still closes the
                    // cursor.
                    while (!call.isCancelled && it.moveToNext()) {
                        call.onNext(it.getLong(0))
                    }
                    if (!call.isCancelled) {
                        call.onComplete()
                    }
                } catch (e: Exception) {
                    call.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation()).cache()
    }

    /**
     * The ids of the bookmarked furniture, all at once, read as [getBookmarks] reads them.
     */
    fun furnitureIds(): Single<List<Long>> = getBookmarks().toList()

    /**
     * Runs on the calling thread and returns true when at least one row matches the id.
     */
    fun isInBookmarks(pFurnitureId: Long): Boolean {
        return (getDatabase() as DatabaseHelper).query(
            QueryBuilder.create(20).apply {
                select(
                    "bookmarks",
                    false,
                    "furniture_id"
                )
                from("bookmarks")
                where(
                    "bookmarks",
                    "furniture_id",
                    pFurnitureId
                )
            }.toString(),
            *emptyArray<Cursor2.ColumnType>()
        ).use { cursor ->
            return cursor.moveToNext()
        }
    }

    /**
     * Nothing runs until the Completable is subscribed. All ids go into one DBInsertList, so
     * insertAll is called once. Any negative status fails the Completable, and the message lists
     * the whole input list.
     */
    fun add(pFurnitureIds: List<Long>): Completable {
        return Completable.fromAction {
            this.runInTransaction {
                val inserts: MutableList<DBInsertList> = ArrayList<DBInsertList>()
                val valuesList: MutableList<ContentValues2> = ArrayList<ContentValues2>()
                for (furnitureId in pFurnitureIds) {
                    val bookmark = ContentValues2()
                    bookmark.put("furniture_id", furnitureId)
                    valuesList.add(bookmark)
                }
                inserts.add(DBInsertList("bookmarks", valuesList))
                for (status in (getDatabase() as DatabaseHelper).insertAll(inserts)) {
                    if (status < 0) throw RuntimeException("Cannot add to bookmarks : $pFurnitureIds")
                }
            }
        }
    }

    /**
     * Calls delete2 once per id, all inside one transaction. An empty list completes without
     * touching the table. A negative count fails the Completable, and the message lists the whole
     * input list rather than the failing id.
     */
    fun remove(pFurnitureIds: List<Long>): Completable {
        return Completable.fromAction {
            this.runInTransaction {
                for (furnitureId in pFurnitureIds) {
                    if ((getDatabase() as DatabaseHelper).delete2(
                            "bookmarks", QueryBuilder.equalsClause(
                                "bookmarks",
                                "furniture_id", furnitureId
                            )
                        ) < 0
                    ) throw RuntimeException("Cannot remove from bookmarks : $pFurnitureIds")
                }
            }
        }
    }
}
