package app.data.project

import com.talrerel.osmose.core.model.objects.runtime.Project
import java.util.concurrent.ConcurrentHashMap

/**
 * The projects of the local database as last stored or read, by id, so that they are known
 * without reading the database again.
 */
class ProjectCache {
    private val projects = ConcurrentHashMap<Long, Project>()

    /** Keeps [project] under its id, replacing the one kept before. */
    fun update(project: Project) {
        projects[project.id()] = project
    }

    /** Keeps each of [projects] under its id, replacing the ones kept before. */
    fun updateAll(projects: Collection<Project>) {
        for (project in projects) {
            update(project)
        }
    }
}
