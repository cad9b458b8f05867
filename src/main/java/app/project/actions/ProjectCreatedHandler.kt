/*
 * Handles a created project by telling the create task's configurator about it, but only while
 * that configurator is active.
 */
package app.project.actions

import text.functions.Callback
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectCreatedHandler<T>(val owner: ProjectActionsImpl.CreateProject) : Callback<Project> {

    override fun call(createdProject: Project) {
        val configurator = owner.controller.configurator
        if (configurator.isActive) {
            configurator.onProjectCreated(createdProject)
        }
    }
}
