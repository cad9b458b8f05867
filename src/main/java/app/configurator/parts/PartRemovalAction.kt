/*
 * Handles the scene editor's report that one part has left the 3D scene, and finishes that part's
 * removal in the parts removal state machine.
 */
package app.configurator.parts

import app.configuration.chooser.AppContext
import app.analytics.events.AppContextHolder
import app.project.state.ConfiguratorState
import core.errors.ErrorMessage
import app.visualization.editing.SceneEditor
import app.visualization.parts.PartInfo
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartRemovalAction(
    private val task: PartsRemover,
    private val model: AppContext,
    private val part: BasePart<*>
) : SceneEditor.RemovalListener {
    override fun onRemoved() {
        val state = task.state
        val machine = state.machine
        val model = this.model
        val d3DId = state.loadRequest.configuration.instanceId()
        val partChooserItem = state.loadRequest.partChooserItem
        // Removal callbacks count only while the machine is in one of the two loading steps. In
        // any other step the event is reported as an error and the state is left unchanged.
        when (machine.step) {
            PartsRemovalMachine.Step.LOADING_PART_DATA, PartsRemovalMachine.Step.LOADING_PARTS_IN_3D -> {
                val configuration = model.configurator.displayedState.viewFinderState.getConfiguration(
                    d3DId,
                    true
                )
                model.configurator.notifyPart(ConfiguratorState.PartActions.REMOVED, configuration, part, partChooserItem)
                // The machine records the removal before checkCompletion runs, so the completion
                // check already sees this part as done. The refresh is skipped when no
                // configuration is found for the instance.
                machine.partRemoved(model, d3DId)
                if (configuration != null) {
                    model.configurator.refresh(configuration)
                }
                machine.checkCompletion(model)
            }
            else -> {
                val tracker = AppContextHolder.AnalyticsTracker.listener()
                val error = ErrorMessage.fromThrowable(
                    IllegalStateException("ConfiguratorModel.onPartRemoved() called when state = " + machine.step.toString())
                )
                error.addDetail(PartInfo.describe(part))
                tracker.reportError(error.reporter)
            }
        }
    }

}
