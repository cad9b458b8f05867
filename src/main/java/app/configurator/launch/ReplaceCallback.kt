package app.configurator.launch

import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Readies the replacement configuration of a replacing [state]: it becomes the selection, in
 * place of the configuration it replaces.
 */
class ReplaceCallback(
    @Suppress("unused") private val subscriptions: SubscriptionHelper,
    private val state: ProjectState,
) : (Configuration) -> Unit {
    override fun invoke(replacement: Configuration) {
        state.configurationIds.clear()
        state.configurationIds.add(replacement.instanceId())
    }
}
