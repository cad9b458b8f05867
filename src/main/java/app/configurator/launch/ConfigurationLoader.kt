package app.configurator.launch

import app.datalayer.cache.DataLayers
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
     * it, with [parametricInformation]; [onError] gets the failure, a furniture missing from the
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
                    setParametricInformation(parametricInformation)
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded, onError)
        }
    }
}
