/*
 * Reads shades from the cache-backed shade provider as lists, streams, id sets, counts or single
 * lookups, turning cursor rows into Shade objects. Each read path gets a DataCursor from
 * searchShades or databaseResultFor in a given request mode and closes it with use. Rows are
 * mapped either by hand or through a ChunkedMapper. Full shade rows go through ShadeReader to
 * readShade, whose fixed column indexes must match the CLASSIC query, and each mapped chunk then
 * goes to postProcess, which links categories, families, relations, photos and options according
 * to the FillMode. Streaming and counting wrap the same work in Flowable.create on the computation
 * scheduler.
 */
package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.cache.provider.model.ShadeProvider
import app.item.factory.ChunkedMapper
import app.datalayer.fill.FillMode
import app.cache.table.manager.CacheManager
import app.cache.shades.ShadeCache
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal

/**
 * Data layer reading shades from the cache.
 */
class ShadeDataLayer(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The getter calls cacheManager().shades() on every access instead of storing a provider, so
     * each query uses whatever provider the cache manager returns at that moment.
     */
    private val shadeQuery: ShadeProvider
        get() = cacheManager().shades()

    /**
     * Nothing runs until subscription. The query and mapping then execute on the computation
     * scheduler, shades are pushed through the emitter, and BUFFER queues them if downstream is
     * slower. FillMode.NOTHING is always used here, so the caller cannot choose what postProcess
     * links.
     */
    fun streamShades(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        surfaceToFill: BigDecimal?
    ): Flowable<Shade> =
        Flowable.create<Shade>({ subscriber ->
            fetchShadesInternal(
                target,
                shadeSearch,
                instance,
                surfaceToFill,
                FillMode.NOTHING,
                subscriber
            )
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())

    /**
     * This is the blocking variant. It runs on the calling thread with the caller's fill mode,
     * returns the mapped list, and rethrows errors raised during mapping.
     */
    fun fetchShades(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        surfaceToFill: BigDecimal?,
        fillMode: FillMode
    ): List<Shade> = fetchShadesInternal(
        target,
        shadeSearch,
        instance,
        surfaceToFill,
        fillMode,
        null
    )

    /**
     * The query runs in IDS_ONLY mode with an empty search output, and column 0 of each row is
     * read as the id. The set drops duplicate ids, and an empty cursor yields an empty set.
     */
    fun fetchShadeIds(target: Configuration, instance: PartInstance): Set<Long> {
        val idsSet = mutableSetOf<Long>()
        shadeQuery
            .searchShades(
                target = target,
                instance = instance,
                shadeSearch = ShadeSearchOutput.empty(),
                mode = ShadeProvider.ShadeRequestType.IDS_ONLY,
                sorting = target.requireCatalog().sorting().shades
            )
            .use {
                while (it.moveToNext()) {
                    idsSet.add(it.getLong(0))
                }
            }
        return idsSet
    }

    private fun fetchShadesInternal(
        configuration: Configuration,
        shadeSearchOutput: ShadeSearchOutput,
        partInstance: PartInstance,
        shadeSurface: BigDecimal?,
        fillMode: FillMode,
        subscriber: FlowableEmitter<in Shade>?
    ): List<Shade> {
        // This list stays empty when a subscriber is given, because the streaming path ignores the
        // return value of execute and delivers shades through the emitter instead.
        var result: List<Shade> = ArrayList()
        shadeQuery
            .searchShades(
                target = configuration,
                instance = partInstance,
                shadeSearch = shadeSearchOutput,
                mode = ShadeProvider.ShadeRequestType.CLASSIC,
                sorting = configuration.requireCatalog().sorting().shades
            )
            .use { results: DataCursor ->
                try {
                    // One temp data object is shared by every row read through ShadeReader, and
                    // readShade overwrites each field it assigns on every row.
                    val data = Shade.ShadeTempData()
                    val chunkedMapper = ChunkedMapper.create<Shade>(150)
                    chunkedMapper.reader = ShadeReader(data, this, configuration, partInstance, shadeSurface)
                    // Each chunk the mapper hands over goes through postProcess with
                    // isAlreadyAdded set to false, so linking happens per batch of shades rather
                    // than once after the whole cursor.
                    chunkedMapper.onChunk = { shades: List<Shade> -> postProcess(shades, fillMode, isAlreadyAdded = false) }
                    chunkedMapper.readFrom(results)
                    if (subscriber != null) {
                        chunkedMapper.emitter = subscriber
                        chunkedMapper.execute()
                    } else {
                        result = chunkedMapper.execute()
                    }
                    // onComplete is skipped once the subscriber has cancelled, so a disposed
                    // stream receives no terminal event.
                    if (subscriber != null && !subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (ex: Exception) {
                    // Without a subscriber the exception is rethrown to the caller.
                    if (subscriber != null) subscriber.onError(ex) else throw ex
                }
            }
        return result
    }

    /**
     * firstOrError makes the first emitted Long the Single's value. If the stream completes
     * without emitting one, the Single fails with NoSuchElementException.
     */
    fun countShades(target: Configuration, shadeSearch: ShadeSearchOutput, instance: PartInstance): Single<Long> =
        Flowable.create<Long>({ subscriber ->
            countShadesInternal(
                target, shadeSearch, instance, subscriber
            )
        }, BackpressureStrategy.BUFFER)
            .firstOrError()
            .subscribeOn(Schedulers.computation())

    private fun countShadesInternal(
        configuration: Configuration,
        shadeSearchOutput: ShadeSearchOutput,
        partInstance: PartInstance,
        subscriber: FlowableEmitter<in Long>?
    ): Long {
        var count = 0L
        shadeQuery
            .searchShades(
                target = configuration,
                instance = partInstance,
                shadeSearch = shadeSearchOutput,
                mode = ShadeProvider.ShadeRequestType.FOR_COUNT,
                sorting = configuration.requireCatalog().sorting().shades
            )
            .use { results: DataCursor ->
                try {
                    // Rows of the FOR_COUNT query are mapped by ShadeIdMapper, which reads column
                    // 0 as a Long.
                    val chunkedMapper = ChunkedMapper.create<Long>(150)
                    chunkedMapper.readWith(ShadeIdMapper)
                    chunkedMapper.readFrom(results)
                    if (subscriber != null) {
                        chunkedMapper.emitter = subscriber
                        chunkedMapper.execute()
                    } else {
                        // Without a subscriber, the first mapped value becomes the count. On an
                        // empty result, first throws, the catch below has no subscriber to notify,
                        // and count stays 0.
                        count = chunkedMapper.execute().first()
                    }
                    if (subscriber != null && !subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (ex: Exception) {
                    subscriber?.onError(ex)
                }
            }
        return count
    }

    /**
     * Fetches the shade identified by [shadeId], [shadeRef] or [shadeConfigChoice] for the given [instance],
     * or null when none matches.
     */
    fun findShade(
        target: Configuration,
        shadeId: Long? = null,
        shadeRef: String? = null,
        shadeConfigChoice: String? = null,
        instance: PartInstance,
        surfaceToFill: BigDecimal?
    ): Shade? {
        // At least one of the three identifiers is needed; require throws IllegalArgumentException
        // with this message when all are null.
        require(shadeId != null || shadeRef != null || shadeConfigChoice != null) {
            "Shade should be identified at least by id, reference or config choice !"
        }
        // The cast requires the provider from cacheManager().shades() to be a ShadeCache. Only the
        // first row is read, with a fresh temp data object, and the shade is not passed through
        // postProcess, so its categories, families, relations, photos and options are not linked.
        return (shadeQuery as ShadeCache)
            .databaseResultFor(shadeId, shadeRef, shadeConfigChoice, target, instance, ShadeSearchOutput.empty(), ShadeProvider.ShadeRequestType.CLASSIC, target.requireCatalog().sorting().shades)
            .use {
                if (it.moveToNext()) {
                    readShade(it, target, instance, surfaceToFill, Shade.ShadeTempData())
                } else {
                    null
                }
            }
    }

    fun isShadeAvailable(
        shadeId: Long? = null,
        shadeRef: String? = null,
        shadeConfigChoice: String? = null,
        partInstance: PartInstance
    ): Boolean {
        // Without a container every shade is available.
        if (partInstance.compatibility().containerId < 0) {
            return true
        }
        // This check comes after the container test, so when containerId is -1 a call with all
        // three identifiers null still returns true instead of throwing.
        require(shadeId != null || shadeRef != null || shadeConfigChoice != null) {
            "Shade should be identified at least by id, reference or config choice !"
        }
        return (shadeQuery as ShadeCache).databaseResultFor(shadeId, shadeRef, shadeConfigChoice, partInstance).use {
            // Column 0 of the first row is the availability flag, and a query with no rows means
            // the shade is not available.
            return if (it.moveToNext()) it.getBoolean(0) else false
        }
    }

    /**
     * Column indexes 0 to 14 must match the column order of the CLASSIC query. Reordering the
     * select breaks every field read here.
     */
    private fun readShade(
        cursor: DataCursor,
        configuration: Configuration,
        relationship: PartInstance,
        surface: BigDecimal?,
        dataBundle: Shade.ShadeTempData
    ): Shade =
        Shade(
            dataBundle.apply {
                id = cursor.getLong(0)
                name = cursor.getString(1)
                price = cursor.getBigDecimal(2)
                // Ecotax comes from the last column, 14, even though it is assigned here. The
                // indexes, not the order of these statements, tie each field to the query.
                ecotax = cursor.getBigDecimal(14)
                catalogId = cursor.getNullableLong(3)
                reference = cursor.getString(4)
                internalReference = cursor.getString(5)
                this.relationship = relationship
                // Column 6 fills the shade's own surface, while the caller's surface is stored
                // separately as surfaceToFill below.
                this.surface = cursor.getBigDecimal(6)
                unit = cursor.getNullableString(7)
                description = cursor.getString(8)
                categoriesAsString = cursor.getNullableString(9)
                position = cursor.getLong(10)
                family = cursor.getNullableString(11)
                classifier = cursor.getNullableString(12)
                configChoice = cursor.getNullableString(13)
            }
        ).apply {
            surfaceToFill = surface
            linkTo(configuration)
        }

    /**
     * One stateless instance serves every count query.
     */
    private object ShadeIdMapper : (DataCursor) -> Long {
        override fun invoke(input: DataCursor): Long = input.getLong(0)
    }

    fun postProcess(
        shades: Collection<Shade>,
        fillMode: FillMode,
        isAlreadyAdded: Boolean
    ) {
        // The two flags are independent: a mode with both set runs all five linkers, and a mode
        // with neither leaves the shades as read. isAlreadyAdded reaches only the relation linker.
        if (fillMode.fillOther) {
            CachedDataLayers.categoryData().linkTo(shades)
            CachedDataLayers.familyData().linkTo(shades)
            CachedDataLayers.relationData().linkTo(shades, isAlreadyAdded)
            DataLayer.photos().loadPhotos(shades)
        }
        if (fillMode.fillOptions) {
            CachedDataLayers.optionData().linkTo(shades)
        }
    }

    /**
     * Adapts readShade to the (DataCursor) -> Shade function the mapper expects. It carries the
     * same configuration, part instance, surface and shared temp data for every row.
     */
    private class ShadeReader(
        private val data: Shade.ShadeTempData,
        private val dataController: ShadeDataLayer,
        private val contextConfig: Configuration,
        private val relationship: PartInstance,
        private val surface: BigDecimal?
    ) : (DataCursor) -> Shade {
        override fun invoke(input: DataCursor): Shade =
            dataController.readShade(input, contextConfig, relationship, surface, data)
    }
}
