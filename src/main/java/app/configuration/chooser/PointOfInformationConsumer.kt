/*
 * Puts a fetched point of information into the info panel and then dispatches an update event for
 * it.
 */
package app.configuration.chooser

import app.configuration.chooser.panel.InfoPanel
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.functions.Consumer

class PointOfInformationConsumer(
    val outer: PartChooserBinding
) : Consumer<PointOfInformation> {

    override fun accept(information: PointOfInformation) {
        val panel = outer.controller.infoPanel
        // The field is set before dispatching, so the update reads the new point.
        panel.pointOfInformation = information
        panel.dispatch(InfoPanel.PointOfInformationUpdate(panel))
    }
}
