/*
 * Handles the possibly null project produced by a load that uses a given load mode. A non-null
 * project has the transformations of its first basic configuration reset to a zero vector and a
 * default quaternion, and is then displayed through ConfiguratorLauncher. A null project is
 * replaced by a fresh ProjectState that carries the load mode and the given configuration, and
 * that state is subscribed through the same registry and error catcher.
 */
package app.configurator.launch

import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.objects.runtime.Transformations
import io.reactivex.rxjava3.functions.Consumer

internal class ProjectConfigurationHandler<T>(
    private val registry: SubscriptionHelper,
    private val mode: ProjectState.LoadMode,
    private val configuration: Configuration,
    private val catcher: Consumer<Throwable>
) : (Project?) -> Unit {
    override fun invoke(project: Project?) {
        if (project != null) {
            // Reset the transformations of the first basic configuration
            val basicConfiguration = project.basicConfigurations().firstOrNull()
            // If the project has no basic configuration, firstOrNull gives null and the reset is
            // skipped.
            basicConfiguration?.setTransformations(
                Transformations(
                    Vector3(),
                    Quaternion()
                )
            )
            ConfiguratorLauncher.displayProjectWithLoadMode(registry, catcher, project, mode)
        } else {
            // No project: display a new state holding the configuration.
            val state = ProjectState()
            // The mode and the configuration are set before subscribeState, so the new state
            // already holds both when it is subscribed.
            state.loadMode = mode
            state.project.addConfiguration(configuration)
            ConfiguratorLauncher.subscribeState(registry, null, catcher, state)
        }
    }
}
