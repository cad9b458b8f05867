/*
 * Forwards a failed scene removal of one part to the state machine's handleError. It passes along
 * the request's instance id, a description of the part, the chooser item and whether the request
 * was cancelled.
 */
package app.configurator.parts

import app.configuration.chooser.AppContext
import app.visualization.editing.SceneEditor
import app.visualization.parts.PartInfo
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartRemovalErrorHandler(
    private val task: PartsRemover,
    private val model: AppContext,
    private val part: BasePart<*>
) : SceneEditor.ErrorListener {
    override fun onError(throwable: Exception) {
        task.state.machine.handleError(
            model,
            throwable,
            task.state.loadRequest.configuration.instanceId(),
            PartInfo.describe(
                part
            ),
            task.state.loadRequest.partChooserItem,
            true,
            true,
            task.state.loadRequest.cancelled
        )
    }

}
