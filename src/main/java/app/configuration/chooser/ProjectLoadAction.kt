/*
 * Loads or opens a project when run. A held project state is loaded through the project loader,
 * unless it is already the session's current or pending state. Without a state, the project is
 * taken by `projectId` if set, or else it is the first project the provider's cursor returns,
 * filled before use. A found project is opened through `outer`; if none is found, nothing is
 * opened.
 */
package app.configuration.chooser

import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

class ProjectLoadAction constructor(val projectState: ProjectOptional) : Action {
    override fun run() {
        val state = projectState.projectState

        when {
            // Skipping the current or pending state keeps the same project from being loaded
            // twice.
            state != null -> if (state != projectState.outer.session.current && state != projectState.outer.session.pending) {
                projectState.outer.projectLoader.load(state)
            }
            else -> projectState.run {
                (projectId?.run { DataLayer.AppContext.projectData().getFilledProjectNow(toLong()) }
                    ?: let {
                        DataLayer.AppContext.projectData().run {
                            val cursor = projectProvider.getProjects(false, null, null)
                            // `use` closes the cursor even if extraction throws.
                            cursor.use {
                                var project: Project?
                                project =
                                    when (cursor.moveToNext()) {
                                        // Only the first row is read. A null extraction result
                                        // skips filling and opening.
                                        true ->
                                            DataLayer.AppContext.projectData().extractProject(cursor, true)?.apply {
                                                fillProject(mutableListOf(this))
                                            }
                                        false -> null
                                    }
                                project
                            }
                        }
                    })
                    ?.apply { outer.openProject(this) }
            }
        }
    }
}
