package app.data.access

import app.cache.provider.model.TagProvider
import app.cache.table.TagCache
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.Flowable

/**
 * The app's entry to the catalogue cache's objects that no data layer keeps.
 */
object Repositories {
    /** The tags of the catalogue cache. */
    @JvmStatic
    fun tags(): TagProvider = TagCache(DataLayer.instance().cacheManager(), null)

    /** The points of information of the catalogues. */
    fun pointsOfInformation(): PointsOfInformation = PointsOfInformation

    /**
     * The points of information of the catalogues. The catalogue cache has no table of them and
     * the server sends none, so no point is found.
     */
    object PointsOfInformation {
        /** The point [id] of the catalogue [catalogId]: none is stored, so the flow ends empty. */
        @Suppress("UNUSED_PARAMETER")
        fun find(catalogId: Long, id: Long): Flowable<PointOfInformation> = Flowable.empty()
    }
}
