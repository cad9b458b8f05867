package app.chooser.controller

import app.project.actions.ProjectOutputMode
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/** What a direct send in one step sends: the [items] of [presenter]'s project, as [senderVersion] says. */
internal class SendParams(
    val presenter: DirectSendPresenter,
    val items: List<ProjectRecapView>,
    val senderVersion: ProjectOutputMode,
)
