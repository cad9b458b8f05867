package app.chooser.controller

import app.item.factory.DataLayer
import app.project.actions.ConfiguratorProjects
import app.project.state.ProjectHeader
import app.project.state.ProjectState
import app.settings.RecapController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * The direct send in one step of [state]'s project: [controller] sends the lines [recap] selected,
 * then the project is created among the user's projects when the send mode says so.
 */
internal class DirectSendPresenter(
    val controller: SenderController,
    val recap: RecapController,
    private val state: ProjectState,
) {
    /**
     * Creates the project that [items] come from among the user's projects, when [addToProjects].
     * The items' own project is a copy made for the recap, so a copy of the project of the state
     * sent, with its name and tags, is the one created.
     */
    fun createProjects(items: List<ProjectRecapView>, addToProjects: Boolean) {
        if (addToProjects && items.isNotEmpty()) {
            val header = ProjectHeader().apply { fromProject(state.project) }
            DataLayer.AppContext.projectActions().create(state.initProjectFromCreationInfo(header).project, ConfiguratorProjects)
        }
    }
}

/** Clears what [presenter] kept for the send: the sender form filled for it is used up. */
internal fun clearPendingData(presenter: DirectSendPresenter) {
    presenter.recap.setSavedFormResult(null)
}
