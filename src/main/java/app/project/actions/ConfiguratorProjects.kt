package app.project.actions

import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.launch.ConfiguratorLauncher
import app.configurator.launch.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.errors.ErrorMessage

/**
 * The application's configurator as the project actions drive it: the project it shows is
 * [ConfiguratorControllerImpl]'s, and a project is shown through [ConfiguratorLauncher], which
 * checks its models first.
 */
object ConfiguratorProjects : ProjectActions.Controller, ProjectActions.Configurator {

    private val subscriptions = SubscriptionHelper()

    private val controller: ConfiguratorControllerImpl
        get() = ConfiguratorControllerImpl.instance

    override val configurator: ProjectActions.Configurator
        get() = this

    /** Whether a screen shows the configurator. */
    override val isActive: Boolean
        get() = controller.isConfiguratorContext

    /** Shows a project in place of the one shown, with its stored positions. */
    override val state = ProjectActions.State { project ->
        ConfiguratorLauncher.displayProjectWithLoadMode(subscriptions, { ErrorMessage.fromThrowable(it).reporter.report() }, project)
    }

    /** The project shown counts as saved. */
    override val changes = ProjectActions.Changes { currentProject().setUserModified(false) }

    /** The project shown was stored as [project]: it takes its id, name, tags and saved state. */
    override fun onProjectCreated(project: Project) {
        controller.session.projectState.mergeSavedProjectInfo(project, false)
        currentProject().setUserModified(false)
    }

    /** The project the configurator shows. */
    fun currentProject(): Project = controller.session.projectState.project
}
