package app.project.actions

import com.talrerel.osmose.core.model.objects.runtime.Project
import text.functions.Callback

/**
 * The actions on the user's projects.
 */
interface ProjectActions {
    /**
     * Stores [project] in the background: creates it when it has no id yet (listed among the
     * user's projects when [visible]), else saves its info. [callback], if any, then gets the
     * project on the main thread.
     */
    fun save(project: Project, visible: Boolean, callback: Callback<Project>?)
}
