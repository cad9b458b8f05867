/*
 * Rebuilds a recap adapter's rows from a configuration that has furniture. The items are built
 * against the controller's current project on the calling thread, then swapped in through the
 * adapter's handler. projectState must be set, or the !! throws.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.client.mobile.android.adapters.RecapAdapter
import app.settings.RecapController
import app.controller.recap.RecapControllerImpl
import app.client.mobile.android.recap.ConfigurationItems

internal class ConfigurationItemsLoader(
    private val adapter: RecapAdapter,
    private val controller: RecapController
) : (Configuration) -> Unit {

    override fun invoke(configuration: Configuration) {
        if (!configuration.hasFurniture()) return

        // This is read before the swap, so only a list that already had rows gets a change notice;
        // a first fill sends none.
        val notifySelection = adapter.itemCount > 0
        val items = ConfigurationItems.itemsOf(
            configuration,
            (controller as RecapControllerImpl).projectState!!.project
        ).map { item -> adapter.createItem(item) }
        adapter.handler.post {
            adapter.items = items
            if (notifySelection) {
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }
    }
}
