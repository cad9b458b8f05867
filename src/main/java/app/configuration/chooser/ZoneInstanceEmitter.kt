/*
 * Emits one chooser section for each zone into an RxJava Flowable, in list order. Each zone gets a
 * part instance at the loading target's own level, compatible with the given target id and the
 * zone id. In shade mode its targets come from the shade target map; in any other mode they come
 * from the zone's material ids. Cancellation stops emission without a terminal event, and any
 * exception ends the stream with onError.
 */
package app.configuration.chooser

import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ZoneInstanceEmitter<T>(
    private val zones: List<Zone>,
    private val partLoadingInfo: ConfiguratorChooser.PartLoadingInfo,
    private val shadeTargets: Map<Long, List<PartInstance.PartTarget>>,
    private val compatibilityTargetId: Long,
    private val configuration: Configuration,
) : FlowableOnSubscribe<ConfiguratorChooser.ChooserSection> {
    override fun subscribe(emitter: FlowableEmitter<ConfiguratorChooser.ChooserSection>) {
        // Sections are numbered 0, 1, 2 and so on in zone order.
        var index = 0
        try {
            // If the zone list arrives null, this throws, and the catch below turns it into
            // onError.
            java.util.Objects.requireNonNull(zones)
            for (zone in zones) {
                // This is checked before each zone, so nothing more is built once isCancelled is
                // true.
                if (emitter.isCancelled) {
                    return
                }

                // The mode is compared by identity. In shade mode, a zone missing from
                // shadeTargets gets a null target list, which goes into the part location as it
                // is.
                val targetList =
                    if (partLoadingInfo.mode === POISelector.ConfigPointMode.SHADE) {
                        shadeTargets[zone.id()]
                    } else {
                        PartInstance.PartTarget.from(zone.materialIds())
                    }
                // The level stays at targetLevel here, not one deeper as it is for assembly
                // locations.
                val instance =
                    PartInstance.from(
                        null,
                        PartInstance.PartLocation(
                            partLoadingInfo.targetLevel,
                            partLoadingInfo.targetInstanceId,
                            targetList,
                        ),
                        PartInstance.PartCompatibility(compatibilityTargetId, zone.id()),
                    )
                emitter.onNext(
                    ConfiguratorChooser.ChooserSection.createForZone(
                        index++,
                        configuration,
                        partLoadingInfo,
                        instance,
                        zone,
                    ),
                )
            }

            // If cancellation happens during the last onNext, this check skips onComplete.
            if (!emitter.isCancelled) {
                emitter.onComplete()
            }
        } catch (ex: Exception) {
            // A failure while building any section ends the stream here. Sections already emitted
            // stay delivered.
            emitter.onError(ex)
        }
    }
}
