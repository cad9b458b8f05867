package app.data.project

import n1.b.a.e.a

/**
 * Reads the local project id and passes the collected ids to [ProjectData.deleteProjectsNow].
 *
 * @property instance project data layer instance
 */
class IdQueryTask(private val instance: ProjectData) : a {
    /**
     * At most the first row is read and a null id is skipped, so the list passed on may be empty.
     */
    override fun run() {
        val localProjectsIds: MutableList<Long> = ArrayList()
        val result = instance.provider.queryLocalIds()
        result.use {
            if (result.moveToNext()) {
                val elem = result.getLong(0)
                if (elem != null) {
                    localProjectsIds.add(elem)
                }
            }
        }
        instance.deleteProjectsNow(localProjectsIds)
    }
}
