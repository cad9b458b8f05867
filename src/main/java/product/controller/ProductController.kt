package product.controller

import app.settings.BaseController
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.rxjava3.core.Completable

/**
 * The controller of what the user does with products beyond a single screen: their bookmarks and
 * their search.
 */
interface ProductController : BaseController {

    /** Adds the furniture [furnitureIds] to the bookmarks; completes on the main thread. */
    fun addToBookmarks(furnitureIds: List<Long>): Completable

    /** Takes the furniture [furnitureIds] out of the bookmarks; completes on the main thread. */
    fun removeFromBookmarks(furnitureIds: List<Long>): Completable

    /** The user searched the products with [searchValues]. */
    fun onFurnitureSearchClicked(searchValues: FurnitureSearch)
}
