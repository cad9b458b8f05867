/*
 * Decides whether the projects button shows for a placement and 3D mode: the projects resource
 * flag must be on, the in-more flag must equal expected, and the app config must enable projects
 * for the given mode.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * input resources
 * returns if this button should display
 */
internal class ProjectsButtonVisible(
    private val expected: Boolean,
    private val mode3d: Mode3d
) : Function1<Resources, Boolean> {
    override fun invoke(
        resources: Resources
    ): Boolean {
        val buttonVisible: Boolean =
            ButtonsManager.readBoolean(resources, R.bool.configurator_button_projects)
        val buttonInMore: Boolean =
            ButtonsManager.readBoolean(resources, R.bool.configurator_menu_project_in_more) == expected

        // AR and FREEZE accept either the AR projects switch or the general projects switch, so
        // both give the same result; any other mode needs the general switch alone.
        return buttonVisible && buttonInMore && when (mode3d) {
            Mode3d.AR ->
                DataLayer.AppContext.config().isArProjectsEnabled() || DataLayer.AppContext.config().isProjectsEnabled()
            Mode3d.FREEZE ->
                DataLayer.AppContext.config().isProjectsEnabled() || DataLayer.AppContext.config().isArProjectsEnabled()
            else -> DataLayer.AppContext.config().isProjectsEnabled()
        }
    }
}
