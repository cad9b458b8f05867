package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.server.PredefinedProject

/**
 * Reads the predefined projects of the catalogue cache. It keeps nothing: every call queries the
 * table.
 */
class PredefinedProjectData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Checks [projects] against the cache: the ids of those the cache no longer has, each once,
     * so that the configurations opening them can drop them.
     */
    fun prepareProjects(projects: Collection<PredefinedProject>): List<Long> {
        val ids = projects.mapTo(LinkedHashSet()) { it.id() }
        if (ids.isEmpty()) {
            return emptyList()
        }
        cacheManager().predefinedProjectQueries().projectsByIds(ids).use { cursor ->
            while (cursor.moveToNext()) {
                ids.remove(cursor.getLong(0))
            }
        }
        return ids.toList()
    }
}
