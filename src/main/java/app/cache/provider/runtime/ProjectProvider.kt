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
}
