/*
 * Emits one chooser section for each assembly location into an RxJava Flowable, in list order. For
 * each location it builds a part instance one level below the loading target. That instance points
 * at the location's entry in the targets map and is compatible with the given target id and the
 * location id. Cancellation stops emission without a terminal event, and an exception ends the
 * stream with onError.
 */
package app.configuration.chooser

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class AssemblyLocationInstanceEmitter<T>(
    private val locations: List<AssemblyLocation>,
    private val partLoadingInfo: ConfiguratorChooser.PartLoadingInfo,
    private val targets: Map<Long, PartInstance.PartTarget>,
    private val compatibilityTargetId: Long,
    private val configuration: Configuration,
) : FlowableOnSubscribe<ConfiguratorChooser.ChooserSection> {
    override fun subscribe(emitter: FlowableEmitter<ConfiguratorChooser.ChooserSection>) {
        // Section numbers start at 0 and follow location order: the first location is section 0,
        // the second is section 1, and so on.
        var index = 0
        try {
            // If the list arrives null, this throws, and the catch below turns it into onError.
            java.util.Objects.requireNonNull(locations)
            for (location in locations) {
                // This is checked before each location, so no section is built once isCancelled is
                // true.
                if (emitter.isCancelled) {
                    return
                }
                // A location with no entry in targets gets an empty target list, because
                // listOfNotNull drops the null lookup. For example, location id 7 missing from the
                // map gives an empty list.
                val instance =
                    PartInstance.from(
                        null,
                        PartInstance.PartLocation(
                            partLoadingInfo.targetLevel + 1,
                            partLoadingInfo.targetInstanceId,
                            listOfNotNull(targets[location.id()]),
                        ),
                        PartInstance.PartCompatibility(compatibilityTargetId, location.id()),
                    )
                emitter.onNext(
                    ConfiguratorChooser.ChooserSection.createForLocation(
                        index++,
                        configuration,
                        partLoadingInfo,
                        instance,
                        location,
                    ),
                )
            }
            // If cancellation happens during the last onNext, this check skips onComplete, so a
            // cancelled subscriber gets no terminal event.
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
