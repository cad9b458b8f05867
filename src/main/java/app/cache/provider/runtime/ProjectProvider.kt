package app.cache.provider.runtime

import app.item.factory.DataCursor
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

interface ProjectProvider {

    fun saveProject(project: Project)

    /**
     * The two Boolean flags are positional and of the same type, so swapping them still compiles.
     */
    fun createProject(project: Project, setModel: Boolean, limitedCreate: Boolean): Long

    fun findProjects(projectIds: Set<Long>): DataCursor

    fun findAllProjects(onlySelected: Boolean): DataCursor

    /**
     * theModelID is nullable, unlike every other ID parameter in this interface.
     */
    fun searchProjects(
        onlySelected: Boolean,
        searchByModel: Boolean,
        theModelID: Long?,
        search: ProjectSearch,
    ): DataCursor

    fun setProjectTags(projectId: Long, tagIds: List<Long>)

    fun addTagsToProject(projectId: Long, tagIds: List<Long>)

    fun deleteProject(projectId: Long): Long

    fun listProjects(): DataCursor

    fun hasPendingChanges(): Boolean

    /**
     * Rows `_id, name, last_update_date, environment_type, project_photo` of the projects, the
     * visible ones only with [onlyVisible], the one of [projectId] when given, matching
     * [searchValues] when given.
     */
    fun getProjects(onlyVisible: Boolean, projectId: Long?, searchValues: ProjectSearch?): DataCursor

    /** The ids of the projects, the visible ones only with [onlyVisible]. */
    fun getProjectIds(onlyVisible: Boolean): DataCursor

    /** The ids of the projects kept only locally. */
    fun queryLocalIds(): DataCursor

    /** Whether a created project is stored for the user. */
    fun canCommitProjectCreation(): Boolean

    /** Rows `configuration_id, project_id` of the configurations linked to [projectIds]. */
    fun getConfigurationsByProjectIds(projectIds: Set<Long>): DataCursor

    /** Links the configurations of [configurationIds] to the project of [projectId]. */
    fun addConfigurationsToProject(projectId: Long, configurationIds: List<Long>)

    /**
     * Unlinks the configurations of [configurationIds] from the project of [projectId]; an empty
     * list unlinks all of them.
     */
    fun deleteConfigurationsFromProject(projectId: Long, configurationIds: List<Long>)
}
