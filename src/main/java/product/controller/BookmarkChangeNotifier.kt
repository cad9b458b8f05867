package product.controller

import app.item.factory.DataLayer.AppContext
import io.reactivex.rxjava3.functions.Action

/**
 * Called when bookmarks changed to notify the concerned furnitures
 *
 * @param furnitureIds furnitures changed
 */
class BookmarkChangeNotifier (val furnitureIds: List<Long>): Action  {
    override fun run() {
        // The notifier is updated only while the catalog error handler is active. Otherwise the
        // change is dropped without notice.
        if (AppContext.catalogErrorHandler().isActive()) {
            AppContext.applicationController().bookmarkNotifier.addBookmarks(furnitureIds)
        }
    }
}
