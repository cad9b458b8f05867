/*
 * Loads the catalogue item of one category and routes the outcome: success goes to
 * CatalogItemConsumer and failure to AppOpeningErrorConsumer. Both consumers receive this
 * controller so they can reach its manager.
 */
package app.sender

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Charge le catalog item de la catégorie [categoryId].
 */
class BaseController(val manager: AppOpeningManager, val categoryId: Long) :
    () -> Disposable {
    /**
     * The manager's activity must be set before calling; the returned Disposable lets the caller
     * cancel the load.
     */
    override fun invoke(): Disposable {
        return CatalogItem
            .fromCategory(
                manager.activity!!,
                categoryId,
                CatalogItem.Origin.EXTERNAL
            )
            .subscribe(
                CatalogItemConsumer(this), AppOpeningErrorConsumer(
                    this
                )
            )
    }
}
