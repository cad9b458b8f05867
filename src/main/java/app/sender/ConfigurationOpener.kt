/*
 * Opens a delivered configuration. A parametric configuration that lacks its parametric
 * information is opened in CatalogActivity, as a catalogue item built from its furniture's
 * catalogue; any other configuration goes to onNonParametric.
 */
package app.sender

import android.app.Activity
import app.item.factory.DataLayer
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationOpener(
    val activity: Activity,
    val catalogItemFactory: CatalogItem.Factory,
    val onNonParametric: (Configuration) -> Unit,
    val onFinished: (() -> Unit)?,
) : Consumer<Configuration> {
    override fun accept(configuration: Configuration) {
        // Both conditions must hold for the catalogue route, so a parametric configuration that
        // already has its information goes to onNonParametric.
        if (configuration.isParametric && !configuration.hasParametricInformation()) {
            val furniture = configuration.furniture()
            val catalog: Catalog = furniture.catalog()
            // The company is looked up only when the catalogue has a company id; otherwise null is
            // passed.
            CatalogActivity.launcher.start(
                activity,
                CatalogItem.fromConfiguration(
                    catalog,
                    catalog.companyId()?.let { DataLayer.instance().company(it) },
                    configuration,
                    catalogItemFactory
                )
            )
        } else {
            onNonParametric(configuration)
        }
        // Runs after either branch when set, so callers are told the configuration was handled
        // either way.
        onFinished?.invoke()
    }
}
