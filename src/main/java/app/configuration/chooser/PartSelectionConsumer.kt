/*
 * Selects each received part in the controller's info panel, with the flag set to true.
 */
package app.configuration.chooser

import app.core.scene.events.PartSelectionData
import io.reactivex.rxjava3.functions.Consumer

class PartSelectionConsumer(
    val outer: PartSelectionBinding
) : Consumer<PartSelectionData> {

    override fun accept(data: PartSelectionData) {
        if (data != null) {
            outer.controller.infoPanel.select(data, true)
        }
    }
}
