package app.sender

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppOpeningManager
import n1.b.a.c.c

/**
 * Charge le catalog item de la catégorie [categoryId].
 */
class BaseController(val manager: AppOpeningManager, val categoryId: Long) :
    () -> c {
    /**
     * manager.activity must be non-null when this runs, or the !! throws. Both consumers receive
     * this controller.
     */
    override fun invoke(): c {
        return CatalogItem
            .fromCategory(
                manager.activity!!,
                categoryId,
                CatalogItem.Origin.EXTERNAL
            )
            .a(
                CatalogItemConsumer(this), AppOpeningErrorConsumer(
                    this
                )
            )
    }
}
