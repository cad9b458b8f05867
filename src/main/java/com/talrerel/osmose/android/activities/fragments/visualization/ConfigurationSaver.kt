/*
 * Saves a configuration to the local configuration store, clears the adapter's selection, then has
 * every controller listener show its content, in that order.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.client.mobile.android.adapters.RecapAdapter
import app.settings.LoadingView
import app.settings.RecapController
import app.controller.recap.RecapControllerImpl
import app.datalayer.cache.LocalDataLayers

internal class ConfigurationSaver(
    private val adapter: RecapAdapter,
    private val controller: RecapController
) : (Configuration) -> Unit {

    override fun invoke(configuration: Configuration) {
        LocalDataLayers.configurationData().saveConfiguration(configuration)
        adapter.clearSelection()
        (controller as RecapControllerImpl).apply {
            listeners.forEach(LoadingView::showContent)
        }
    }
}
