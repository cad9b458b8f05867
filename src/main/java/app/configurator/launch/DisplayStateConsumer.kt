package app.configurator.launch

import app.project.state.ProjectState
import app.configurator.launch.ConfiguratorLauncher.ValidationAction
import io.reactivex.rxjava3.functions.Consumer

/**
 * Displays a project state, handing any failure to the error consumer of the displayer.
 */
internal class DisplayStateConsumer<T>(private val displayer: ValidationAction<T>) : Consumer<ProjectState> {
    @Throws(Exception::class)
    override fun accept(stateToDisplay: ProjectState) {
        try {
            // A failure while displaying goes to the displayer's errorConsumer instead of being
            // thrown from accept.
            ConfiguratorLauncher.displayState(stateToDisplay)
        } catch (e: Exception) {
            displayer.errorConsumer.accept(e)
        }
    }
}
