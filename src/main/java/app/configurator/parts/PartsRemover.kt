/*
 * Starts the 3D removal of a batch of parts when invoked with the app context. It announces the
 * end of cache unloading for the request's part, adds the batch to the shared removal state and
 * moves the machine to LOADING_PART_DATA. It then asks SceneEditor to remove each accessory, with
 * PartRemovalAction and PartRemovalErrorHandler as the callbacks. Parts that cannot be removed are
 * reported to the tracker instead.
 */
package app.configurator.parts

import app.configuration.chooser.AppContext
import app.analytics.events.AppContextHolder
import app.project.state.ConfiguratorState
import core.errors.ErrorMessage
import app.visualization.editing.SceneEditor
import app.visualization.parts.PartInfo
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartsRemover(
    internal val state: PartsRemovalState,
    private val parts: List<BasePart<*>>
) : Function1<AppContext, Unit> {
    override fun invoke(
        appContext: AppContext
    ) {
        val configurator = appContext.configurator
        val removeConfigurationPart =
            state.loadRequest.part ?: throw NullPointerException()
        configurator.notifyPart(
            ConfiguratorState.PartActions.FINISH_CACHE_UNLOADING,
            state.loadRequest.configuration,
            removeConfigurationPart,
            state.loadRequest.partChooserItem
        )
        state.parts.addAll(parts)
        // Set before any removal starts, so a callback fired even during removeFromScene finds a
        // step that PartRemovalAction accepts.
        state.machine.step = PartsRemovalMachine.Step.LOADING_PART_DATA
        for (part in parts) {
            var invalidPart = true
            // Only accessories are removed, and only when SceneEditor is ready; every other case
            // leaves invalidPart true.
            when (part.partType()) {
                ModelType.accessory -> {
                    val location: PartInstance.PartLocation =
                        part.relationship().location()
                    if (SceneEditor.isReady()) {
                        invalidPart = false
                        appContext.configurator.notifyPart(
                            ConfiguratorState.PartActions.WILL_REMOVE_FROM_3D,
                            state.loadRequest.configuration,
                            part,
                            state.loadRequest.partChooserItem
                        )
                        // Raised once for each part handed to SceneEditor.
                        appContext.pendingState.increment()
                        SceneEditor.removeFromScene(
                            location.targetsFor3D.firstOrNull(),
                            state.loadRequest.configuration.instanceId(),
                            location.parentId,
                            false,
                            PartRemovalAction(
                                this,
                                appContext,
                                part
                            ),
                            PartRemovalErrorHandler(
                                this,
                                appContext,
                                part
                            )
                        )
                    }
                }
                else -> {
                }
            }
            // Each invalid part is reported on its own, and the rest of the batch still proceeds.
            // Nothing is reported for a cancelled request.
            if (invalidPart && !state.loadRequest.cancelled) {
                val tracker = AppContextHolder.AnalyticsTracker.listener()
                val error = ErrorMessage.fromThrowable(
                    IllegalArgumentException("ConfiguratorModel.removeParts() called with invalid part")
                )
                error.addDetail(PartInfo.describe(part))
                tracker.reportError(error.reporter)
            }
        }
    }

}
