/*
 * Takes a loaded Configuration, stores it on the presenter's datasheet controller and builds the
 * datasheet items from the catalog's server tab list. ALBUM is moved to the front first. Each tab
 * then adds zero or more items, each with the next index, and an unhandled tab shows an error
 * instead of adding items. Listeners are notified only after the whole list is built.
 */
package app.chooser.controller

import app.datasheet.items.DatasheetItem
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs.ServerTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

internal class ConfigurationConsumer internal constructor(
    /** Presenter whose datasheet items are filled from the loaded configuration. */
    private val presenter: ChooserPresenter
) : Consumer<Configuration> {
    override fun accept(configuration: Configuration) {
        // Set up data
        val controller = presenter.datasheetController
        controller.configuration = configuration
        // The configuration is read back from the controller; `!!` throws if the controller holds
        // null after the assignment.
        val current = controller.configuration!!
        val furniture = current.furniture()
        val catalog = furniture.catalog()
        // This list is reordered in place below, so it must be mutable.
        val tabs = catalog.furnitureDescriptionTabs

        // Album is always in first
        if (tabs.contains(ServerTabs.ALBUM)) {
            // `remove` drops only the first ALBUM, so [DETAILS, ALBUM, MORE_DETAILS] becomes
            // [ALBUM, DETAILS, MORE_DETAILS].
            tabs.remove(ServerTabs.ALBUM)
            tabs.add(0, ServerTabs.ALBUM)
        }

        // Set up tab names
        controller.items.add(DatasheetItem(FurnitureDescTabs.DIVIDER, 0))
        // Visibility depends only on the furniture, whether or not a PRESENTATION tab is listed.
        if (presenter.isPresentable(furniture)) {
            controller.setPresentationVisible(true)
        }
        // Example: with [ALBUM, DETAILS, MORE_DETAILS], an album, two details and a description,
        // the items are DIVIDER 0, ALBUM 1, DIVIDER 2, DETAILS 3, DETAILS_MORE 4, FULL_DESC 5,
        // DIVIDER 6.
        var tabIndex = 1
        for (tab in tabs) {
            when (tab) {
                ServerTabs.ALBUM            -> {
                    if (furniture.hasAlbum()) {
                        controller.items.add(DatasheetItem(FurnitureDescTabs.ALBUM, tabIndex++))
                        controller.items.add(DatasheetItem(FurnitureDescTabs.DIVIDER, tabIndex++))
                    }
                }
                ServerTabs.DETAILS          -> {
                    controller.items.add(DatasheetItem(FurnitureDescTabs.DETAILS, tabIndex++))
                }
                ServerTabs.MORE_DETAILS     -> {
                    if (furniture.detailsCount() > 0) {
                        controller.items.add(DatasheetItem(FurnitureDescTabs.DETAILS_MORE, tabIndex++))
                    }
                    if (current.furniture().description() != null || current.hasCollection()) {
                        controller.items.add(DatasheetItem(FurnitureDescTabs.FULL_DESC, tabIndex++))
                    }
                    // The divider is added even when neither item above was added.
                    controller.items.add(DatasheetItem(FurnitureDescTabs.DIVIDER, tabIndex++))
                }
                // PRESENTATION adds no item and consumes no index.
                ServerTabs.PRESENTATION     -> {
                    if (presenter.isPresentable(furniture)) {
                        controller.presentationEnabled = true
                    }
                }
                else                        -> presenter.view.showError(
                    ErrorMessage.mapper
                        .map(
                            IllegalArgumentException(
                                StringBuilder("ServerTab not handled : ")
                                    .append(tab.name)
                                    .toString()
                            )
                        )
                        .message
                )
            }
        }
        for (listener in presenter.listeners.list) {
            listener.onConfigurationLoaded()
        }
    }
}
