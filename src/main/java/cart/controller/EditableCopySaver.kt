/*
 * Saves, as a mapping step in an Rx chain, the project that createCartItems emits, by passing it
 * to projectActions().save and returning Unit.
 */
package cart.controller

import app.item.factory.DataLayer.AppContext
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Function

/**
 * Saves the editable copy of a project.
 */
object EditableCopySaver : Function<Project, Unit> {
    override fun apply(editableCopy: Project) {
        AppContext.projectActions().save(editableCopy, false, null)
    }
}
