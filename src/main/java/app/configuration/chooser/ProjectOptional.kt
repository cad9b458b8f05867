package app.configuration.chooser

import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A project for [ProjectLoadAction] to open through [outer]: the state [projectState] to load,
 * else the saved project of id [projectId], else the first saved project.
 */
class ProjectOptional(val outer: Outer, val projectState: ProjectState?, val projectId: Long?) {

    /** Where the project opens: a session, its loader of states and its opener of saved projects. */
    interface Outer {
        /** The states the session shows or is about to show. */
        val session: Session

        /** Loads a project state into the session. */
        val projectLoader: ProjectLoader

        /** Opens the saved [project]. */
        fun openProject(project: Project)
    }

    /** The state a session shows ([current]) and the one it is loading ([pending]), if any. */
    class Session(var current: ProjectState?, var pending: ProjectState?)

    /** Loads a project state. */
    fun interface ProjectLoader {
        /** Loads [state]. */
        fun load(state: ProjectState)
    }
}
