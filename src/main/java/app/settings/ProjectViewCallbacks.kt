package app.settings

import com.talrerel.osmose.core.model.objects.runtime.Project

/** Callbacks about a project. */
interface ProjectViewCallbacks {
    /**
     * @param project a [Project]
     */
    fun showProject(project: Project)

    /** Empty case. */
    fun showEmpty()

    /**
     * @param isLoading whether loading is shown
     */
    fun setLoading(isLoading: Boolean)
}
