/*
 * Consumer that casts each value to ProjectRecapView and appends it to the owner's views; any
 * other type throws.
 */
package app.chooser.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Consumer

internal class ProjectRecapCollector<T : Any>(private val owner: ArPresenter) : Consumer<T> {

    override fun accept(o: T) {
        owner.views.add(o as ProjectRecapView)
    }
}
