package app.project.actions

import app.data.project.ProjectData
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import text.functions.Callback

/** The actions on the user's projects, through the projects' data layer. */
class ProjectActionsImpl : ProjectActions {

    /** A failure is reported, and [callback] is not called. */
    override fun save(project: Project, visible: Boolean, callback: Callback<Project>?) {
        SaveProject(project, visible, callback).run()
    }

    override fun create(project: Project, controller: ProjectActions.Controller) {
        CreateProject(project, controller).run()
    }

    override fun copy(project: Project, controller: ProjectActions.Controller) {
        CopyProject(project, controller).run()
    }

    override fun merge(project: Project, others: List<Project>, callback: Callback<Project>) {
        MergeProject(project, others, callback).run()
    }

    override fun delete(project: Project, callback: Callback<Project>?) {
        DeleteProject(project, callback).run()
    }

    override fun show(project: Project, controller: ProjectActions.Controller) {
        ShowProject(project, controller).run()
    }

    /**
     * Stores [project]; the id it is stored under is set on it, then [callback] gets it. A
     * stored project gets its info saved and its configurations linked again.
     */
    class SaveProject(val project: Project, private val visible: Boolean, val callback: Callback<Project>?) {
        /** Starts the work in the background. */
        fun run() {
            background {
                if (project.id() < 0) {
                    projects().createProjectNow(project, visible)
                } else {
                    projects().updateProjectInfoNow(project)
                    val saved = projects().updateProject(project).blockingLast()
                    // The configurations were stored again: they take the ids of the new rows.
                    project.allConfigurations().zip(saved.allConfigurations()) { mine, stored -> mine.id = stored.id }
                }
                project.id()
            }.subscribe(ProjectIdSetter(this), ErrorReporter(this), CallbackRunner(this))
        }
    }

    /** Creates [project] among the user's projects and tells [controller]'s configurator. */
    class CreateProject(val project: Project, val controller: ProjectActions.Controller) {
        /** Starts the work in the background. */
        fun run() {
            val created = ProjectCreatedHandler<Project>(this)
            SaveProject(project, true) { createdProject ->
                created.call(createdProject)
                NavigateToProjects.run()
            }.run()
        }
    }

    /** Stores a copy of [project]; [target] becomes the copy, which [controller] then shows. */
    class CopyProject(val project: Project, val controller: ProjectActions.Controller) {
        /** The copy, once stored. */
        val target = Project()

        /** Starts the work in the background. */
        fun run() {
            background {
                val copy = (projects().getFilledProjectNow(project.id()) ?: project).copy()
                copy.prepareForCreation(true, true, false)
                projects().createProjectNow(copy, true)
                copy
            }.subscribe(ProjectCopyConsumer(this), { reportError(it, project) }, ProjectCopyRunnable(this))
        }
    }

    /** Adds the configurations of [others] to [project], then gives the merged one to [callback]. */
    class MergeProject(val project: Project, private val others: List<Project>, val callback: Callback<Project>) {
        /** Starts the work in the background. */
        fun run() {
            background {
                val merged = projects().getFilledProjectNow(project.id()) ?: project.copy()
                for (other in others) {
                    val stored = projects().getFilledProjectNow(other.id()) ?: other
                    merged.addConfigurations(stored.basicConfigurations().map { it.copy() })
                }
                projects().updateProject(merged).blockingLast()
            }.subscribe(ProjectMergeConsumer(this), { reportError(it, project) }, ProjectMergeRunnable(this))
        }
    }

    /** Deletes [project], then refreshes the projects and gives it to [callback]. */
    class DeleteProject(val project: Project, val callback: Callback<Project>?) {
        /** Starts the work in the background. */
        fun run() {
            projects().deleteProjects(listOf(project.id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, FailureReporter(this), ProjectsNavigationCallback(this))
        }
    }

    /** Reads the stored [project] into it, then has [controller]'s configurator show it. */
    class ShowProject(val project: Project, val controller: ProjectActions.Controller) {
        /** Starts the work in the background. */
        fun run() {
            background { projects().getFilledProjectNow(project.id()) ?: project }
                .subscribe(FunctionConsumer { stored: Project -> if (stored !== project) stored.copyIn(project) },
                    ProjectErrorReporter(this), ProjectShowRunnable(this))
        }
    }

    private companion object {
        fun projects(): ProjectData = DataLayer.AppContext.projectData()

        /** The value of [work], computed on the IO threads and given on the main thread. */
        fun <T : Any> background(work: () -> T): Flowable<T> =
            Flowable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        fun reportError(throwable: Throwable, project: Project) {
            val message = core.errors.ErrorMessage.fromThrowable(throwable)
            message.addDetail("Project ${project.id()}: ${project.name()}")
            app.analytics.events.AppContextHolder.AnalyticsTracker.listener().reportError(message.reporter)
        }
    }
}
