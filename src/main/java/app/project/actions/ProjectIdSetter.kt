/*
 * Sets the save task's project id from the received value, which must be a non-null Long.
 */
package app.project.actions

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

class ProjectIdSetter<T : Any>(val owner: ProjectActionsImpl.SaveProject) : Consumer<T> {

    override fun accept(value: T) {
        val id = value as Long?
        val project: Project = owner.project
        project.setId(id!!)
    }
}
