/*
 * Calls copyIn on the received value, which must be a Project, with the copy task's target.
 */
package app.project.actions

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

class ProjectCopyConsumer<T : Any>(val owner: ProjectActionsImpl.CopyProject) : Consumer<T> {

    override fun accept(value: T) {
        (value as Project).copyIn(owner.target)
    }
}
