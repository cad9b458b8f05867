package app.project.actions

import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.errors.ErrorMessage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import text.functions.Callback

/** The actions on the user's projects, through the projects' data layer. */
class ProjectActionsImpl : ProjectActions {

    /** A failure is reported, and [callback] is not called. */
    override fun save(project: Project, visible: Boolean, callback: Callback<Project>?) {
        Completable.fromAction {
            val projects = DataLayer.AppContext.projectData()
            if (project.id() < 0) projects.createProjectNow(project, visible) else projects.updateProjectInfoNow(project)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback?.call(project) }, { ErrorMessage.fromThrowable(it).reporter.report() })
    }
}
