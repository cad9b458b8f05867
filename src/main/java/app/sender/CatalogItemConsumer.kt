/*
 * Casts each emitted value to a catalog item and launches the catalog activity with it from the
 * provider manager's current activity.
 */
package app.sender

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Consumer

/** Opens the catalog screen for each emitted catalog item. */
class CatalogItemConsumer<T : Any>(val provider: BaseController) : Consumer<T> {

    override fun accept(t: T) {
        val catalogItem = t as CatalogItem
        // Nothing is launched while the manager has no activity attached.
        provider.manager.activity
            ?.let { CatalogActivity.launcher.start(it, catalogItem) }
    }
}
