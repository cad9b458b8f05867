package app.settings

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/** Recap controller. */
interface RecapController :
    BaseController {
    /** See what will be displayed. */
    enum class RecapViewState(
        /** Whether the back button is displayed. */
        @get:JvmName("displayBackButton")
        val displayBackButton: Boolean = false,
        /** Whether the list is displayed. */
        @get:JvmName("displayList")
        val displayList: Boolean = false,
        /** Whether there is content to show. */
        @get:JvmName("hasContent")
        val hasContent: Boolean = false,
    ) {
        /** Details, from the list. */
        DETAILS_FROM_LIST(true, false, true),

        /** Details, standalone. */
        DETAILS_SINGLE(false, false, true),
        /**
         * Only DETAILS_FROM_LIST shows a back button, only LIST shows the list, and EMPTY is the
         * only state without content.
         */
        EMPTY(false, false, false),
        LIST(false, true, true),
    }

    /** The recaps of [views]: the views of each project, projects in the order they first come. */
    fun toRecapItems(views: Collection<ProjectRecapView>): Map<Project, List<ProjectRecapView>> =
        views.groupBy { it.project() }
}
