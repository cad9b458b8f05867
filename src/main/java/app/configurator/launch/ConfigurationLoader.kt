package app.configurator.launch

import app.datalayer.cache.DataLayers
import app.datalayer.cache.StructureCache
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/** Builds the configuration of a furniture of the catalogue cache. */
object ConfigurationLoader {

    /**
     * Reads the furniture [furnitureId] from the cache and gives [onLoaded] a new configuration of
     * it (with its structure), with [parametricInformation]; [onError] gets the failure, a furniture missing from the
     * cache among them. Both are called on the main thread; the read is kept in [subscriptions].
     */
    fun load(
        furnitureId: Long,
        parametricInformation: ParametricInformation?,
        subscriptions: SubscriptionHelper,
        onLoaded: Consumer<Configuration>,
        onError: Consumer<Throwable>,
    ) {
        subscriptions.add(this) {
            Single.fromCallable {
                val furniture = DataLayers.furnitures().findFurniture(furnitureId)
                    ?: throw NoSuchElementException("No furniture $furnitureId in the catalogue")
                Configuration().apply {
                    setFurniture(furniture)
                    setStructure(furniture.structureId?.let { structures().findStructure(it) })
                    // Its zones and assembly locations, which the part chooser configures.
                    structures().prepareStructures(listOfNotNull(structure()), requireCatalog())
                    setParametricInformation(parametricInformation)
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded, onError)
        }
    }

    /**
     * The 3D mode [catalog] opens in: its own, or its company's when it defers to it
     * ([Mode3d.USE_COMPANY_VALUE]) and its company has been read from the cache.
     */
    fun mode3d(catalog: Catalog): Mode3d {
        val mode = catalog.visualizationMode()
        if (mode != Mode3d.USE_COMPANY_VALUE) return mode
        val company = catalog.companyId()?.let { DataLayer.instance().company(it) }
        return company?.visualizationMode() ?: mode
    }

    /** The structures of the catalogue cache. */
    private fun structures(): StructureCache = DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache
}
