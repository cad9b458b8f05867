package app.data.project

import io.reactivex.rxjava3.functions.Action

/**
 * Reads the local project id and passes the collected ids to [ProjectData.deleteProjectsNow].
 *
 * @property instance project data layer instance
 */
class IdQueryTask(private val instance: ProjectData) : Action {
    /**
     * Every row is read; the list passed on is empty when there is no local project.
     */
    override fun run() {
        val localProjectsIds: MutableList<Long> = ArrayList()
        val result = instance.projectProvider.queryLocalIds()
        result.use {
            while (result.moveToNext()) {
                localProjectsIds.add(result.getLong(0))
            }
        }
        instance.deleteProjectsNow(localProjectsIds)
    }
}
