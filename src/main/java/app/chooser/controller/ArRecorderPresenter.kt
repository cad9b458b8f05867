package app.chooser.controller

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Opens the catalogue item a load gives ([CatalogItemRunner]) from the screen of [outer], where
 * the load's failures are shown ([ErrorLogConsumer]).
 *
 * @property outer the controller of the screen the presenter works for
 */
internal class ArRecorderPresenter(val outer: VisualizationControllerImpl) {

    /** The controller whose screen shows the failures: [outer]. */
    val host: VisualizationControllerImpl
        get() = outer

    /** Opens the catalogue screen on [item]. */
    fun success(item: CatalogItem) {
        CatalogActivity.launcher.start(outer.baseActivity, item)
    }
}
