package app.configuration.chooser.panel

import app.configuration.chooser.AppContext
import app.core.scene.events.PartSelectionData
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * The configurator's info panel: the point of information shown (the POII toolbox of [context])
 * and the part selected in the scene.
 */
class InfoPanel(private val context: AppContext) {

    /** The point of information the panel shows, or null. */
    var pointOfInformation: PointOfInformation? = null

    /** Brings the screens up to [update]: the toolbox shows its panel's point of information. */
    fun dispatch(update: PointOfInformationUpdate) {
        context.toolbox.selectPointOfInformation(update.panel.pointOfInformation)
    }

    /**
     * Selects the part of [data] in the scene: its configuration becomes the configurator's
     * selection, the screens following it when [notify].
     */
    fun select(data: PartSelectionData, notify: Boolean) {
        context.selection.select(listOf(data.configInstanceId), notify)
    }

    /** The point of information of [panel] changed. */
    class PointOfInformationUpdate(
        /** The panel whose point changed. */
        val panel: InfoPanel,
    )
}
