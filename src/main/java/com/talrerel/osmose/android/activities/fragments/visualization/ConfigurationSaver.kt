package com.talrerel.osmose.android.activities.fragments.visualization

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.client.mobile.android.adapters.RecapAdapter
import app.settings.LoadingView
import app.settings.RecapController
import app.chooser.controller.RecapControllerImpl
import app.item.factory.DataLayer.AppContext

/**
 * Saves the configuration, clears the list selection, then has every loading view of the
 * controller show its content.
 */
internal class ConfigurationSaver(
    private val adapter: RecapAdapter,
    private val controller: RecapController
) : (Configuration) -> Unit {

    override fun invoke(configuration: Configuration) {
        AppContext.configurationStore().save(configuration)
        adapter.clearSelection()
        (controller as RecapControllerImpl).apply {
            listeners.forEach(LoadingView::showContent)
        }
    }
}
