/*
 * Runs the save task's callback, if one is set, with the task's project.
 */
package app.project.actions

import io.reactivex.rxjava3.functions.Action

class CallbackRunner(val owner: ProjectActionsImpl.SaveProject) : Action {

    override fun run() {
        val callback = owner.callback
        callback?.call(owner.project)
    }
}
