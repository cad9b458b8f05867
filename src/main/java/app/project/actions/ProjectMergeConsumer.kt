/*
 * Calls copyIn on the received value, which must be a Project, with the merge task's project.
 */
package app.project.actions

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

class ProjectMergeConsumer<T : Any>(val owner: ProjectActionsImpl.MergeProject) : Consumer<T> {

    override fun accept(value: T) {
        (value as Project).copyIn(owner.project)
    }
}
