/*
 * Turns each received item into a default-configuration display loaded with CLEAN_LOAD_CONFIG,
 * passing the item's Furniture id with the parent's context and callback to the launcher.
 */
package app.configurator.launch

import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Displays the default configuration of the received furniture.
 */
class FurnitureLoadSuccessConsumer<T : Any>(
    private val p: FurnitureLoadSuccessParent
) : Consumer<T> {
    /**
     * A t that is not a Furniture throws ClassCastException.
     */
    override fun accept(t: T) {
        ConfiguratorLauncher.displayDefaultConfiguration(
            p.context,
            (t as Furniture).id(),
            null,
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG,
            p.callback
        )
    }
}
