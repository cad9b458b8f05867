package app.configurator.launch

import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Displays the default configuration of the received furniture.
 */
class PreviousFurnitureConsumer<T : Any>(
    private val p: PreviousFurnitureParent
) : Consumer<T> {
    /**
     * Same as [FurnitureLoadSuccessConsumer]: t must be a Furniture, otherwise ClassCastException.
     */
    override fun accept(t: T) {
        ConfiguratorLauncher.displayDefaultConfiguration(p.context, (t as Furniture).id(), null, ProjectState.LoadMode.CLEAN_LOAD_CONFIG, p.callback)
    }
}
