/*
 * Streams the server captures of one or more categories as a Flowable. On subscription, the query
 * runs on the computation scheduler, and rows are turned into captures and emitted one at a time
 * until the subscriber cancels. extractServerCapture maps a row, resolves its catalog and parent
 * category, and registers the capture.
 */
package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class ServerCaptureCache(instance: DataLayer) : BaseDataLayer(instance) {

    fun serverCapturesOfCategory(category: Category): Flowable<ServerCapture> =
        serverCapturesOfCategories(listOf(category))

    /**
     * Duplicate category ids collapse to the last category with that id. An empty collection
     * completes without querying. The sorting of the first category's catalog is applied to all
     * rows. BUFFER queues captures a slow subscriber has not yet requested. Any exception from the
     * query or extraction is passed to onError.
     */
    fun serverCapturesOfCategories(categories: Collection<Category>): Flowable<ServerCapture> =
        Flowable
            .create<ServerCapture>({ subscriber ->
                try {
                    val categoriesMap = mutableMapOf<Long, Category>()
                    categories.forEach { categoriesMap[it.id()] = it }
                    if (categories.isNotEmpty()) {
                        val sorting =
                            categories.iterator().next().catalog().sorting().serverCaptures
                        cacheManager().serverCaptures()
                            .resultsFor(null, categoriesMap.keys, sorting)
                            .use {
                                val tempData = ServerCapture.ServerCaptureTempData()
                                // Checking cancellation before each row stops reading the cursor
                                // once the subscriber is gone.
                                while (!subscriber.isCancelled && it.moveToNext()) {
                                    extractServerCapture(it, categoriesMap, tempData).also(subscriber::onNext)
                                }
                            }
                    }
                    // A cancelled subscriber gets no completion signal.
                    if (subscriber.isCancelled.not()) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())

    /**
     * Reads columns 0 to 14. Column 3 is looked up synchronously as a catalog id, and column 14
     * picks the parent from categories, giving null when that id was not requested.
     */
    internal fun extractServerCapture(
        c: DataCursor,
        categories: Map<Long, Category>,
        tempData: ServerCapture.ServerCaptureTempData
    ): ServerCapture = tempData.apply {
        id = c.getLong(0)
        name = c.getString(1)
        description = c.getString(2)
        catalog = DataLayer.catalogs().getCatalogNow(c.getLong(3))
        focalLength = c.getDouble(4)
        sensorHeight = c.getDouble(5)
        positionX = c.getDouble(6)
        positionY = c.getDouble(7)
        positionZ = c.getDouble(8)
        rotationW = c.getDouble(9)
        rotationX = c.getDouble(10)
        rotationY = c.getDouble(11)
        rotationZ = c.getDouble(12)
        position = c.getLong(13)
        parent = categories[c.getLong(14)]
    }.let {
        ServerCapture(it).also { DataLayer.objectRegistry().register(it) }
    }.also { AppHelpers.warnIfCaptureUnlisted(it, categories) }
}
