/*
 * Changes bookmarks and records analytics for products. Adding and removing both run the database
 * change first, then send one analytics event per matching furniture, then notify the bookmark
 * notifier. A failure at any step stops the later ones. Search clicks send at most one analytics
 * event, for the first usable simple-search text.
 */
package product.controller

import app.analytics.events.Analytics
import app.analytics.events.AnalyticsApp
import app.datalayer.cache.DataLayers
import app.item.factory.DataLayer.AppContext
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class ProductControllerImpl : BaseControllerImpl(), ProductController {
    /**
     * The notifier is chained with andThen, so it runs after the analytics stage completes, on the
     * main-thread scheduler, and never runs if the database step or the lookup fails.
     */
    override fun addToBookmarks(furnitureIds: List<Long>): Completable {
        return sendAnalyticsFor(
            furnitureIds,
            DataManager.bookmarks().add(furnitureIds),
            AnalyticsApp.EventAction.BOOKMARK_ADDED
        )
            .andThen(Completable.fromAction(BookmarkChangeNotifier(furnitureIds)))

    }

    /**
     * Same order as addToCart: database removal, then analytics, then the notifier, which is
     * skipped on any error.
     */
    override fun removeFromBookmarks(furnitureIds: List<Long>): Completable {
        return sendAnalyticsFor(
            furnitureIds,
            DataManager.bookmarks().remove(furnitureIds),
            AnalyticsApp.EventAction.BOOKMARK_REMOVED
        )
            .andThen(Completable.fromAction(BookmarkChangeNotifier(furnitureIds)))
    }

    /**
     * Runs [dbOperation], then sends an analytics event with [eventAction] for each furniture
     * linked to [furnitureIds].
     *
     * **Thread:** the result is observed on the main thread.
     */
    private fun sendAnalyticsFor(
        furnitureIds: List<Long>,
        dbOperation: Completable,
        eventAction: AnalyticsApp.EventAction
    ): Completable {
        // The furniture lookup is subscribed only after dbOperation completes, so a database error
        // sends no analytics. The map exists only for its side effect; ignoreElements discards
        // each result and keeps just completion or error.
        return dbOperation
            .subscribeOn(Schedulers.io())
            .andThen(
                DataLayers.furnitures()
                    .getFurnitures(furnitureIds)
                    .map(Function { furniture: Furniture ->
                        Analytics.sendBasicProductEvent(
                            eventAction,
                            furniture
                        )
                    })
                    .ignoreElements()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AppContext.catalogErrorHandler().mainThreadScheduler())
    }

    /**
     * Only the first activated simple-search field with non-blank text is reported. If no field
     * matches, no event is sent.
     */
    override fun onFurnitureSearchClicked(searchValues: FurnitureSearch) {
        searchValues.activatedPredefinedFields()
            .firstOrNull { f: FurnitureField ->
                f.predefined == SearchField.SIMPLE_SEARCH && !f.textMainValue.isNullOrBlank()
            }
            ?.let { f: FurnitureField ->
                Analytics.sendBasicEvent(
                    AnalyticsApp.GeneralEventAction.PRODUCT_SEARCH,
                    f.textMainValue
                )
            }
    }
}
