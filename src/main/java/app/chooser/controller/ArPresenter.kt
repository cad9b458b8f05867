package app.chooser.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * Collects the recap lines of a project ([ProjectRecapCollector] adds each one it is given), and
 * shows its failures on the screen of [host] ([ErrorMessageConsumer]).
 *
 * @property host the controller of the screen the presenter works for
 */
internal class ArPresenter(val host: VisualizationControllerImpl) {
    /** The recap lines collected, in the order they came. */
    val views: MutableList<ProjectRecapView> = ArrayList()
}
