/*
 * Maps a clicked point-of-interest event to a stream of the matching PointOfInformation from the
 * repository.
 */
package app.configuration.chooser

import app.core.scene.events.PoiiData
import app.data.access.Repositories
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class PointOfInformationMapper(
    val outer: PartChooserBinding
) : Function<PoiiData, Flowable<PointOfInformation>> {

    override fun apply(clicked: PoiiData): Flowable<PointOfInformation> {
        val configurationById = outer.controller.model.findConfiguration(clicked.instanceId)
        // An unknown instanceId gives an empty Flowable, so that click produces nothing
        // downstream.
        return if (configurationById != null) {
            // The lookup uses the configuration's catalog id and the clicked infoPoiID.
            Repositories.pointsOfInformation()
                .find(configurationById.requireCatalog().id, clicked.infoPoiID)
        } else {
            Flowable.empty()
        }
    }
}
