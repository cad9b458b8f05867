package app.chooser.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * Collects the recap lines of a project ([ProjectRecapCollector] adds each one it is given).
 */
internal class ArPresenter {
    /** The recap lines collected, in the order they came. */
    val views: MutableList<ProjectRecapView> = ArrayList()
}
