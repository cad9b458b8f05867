/*
 * Loads, creates, updates and deletes projects in the local store, keeping an in-memory project
 * cache in step with what is written or read. Most public methods wrap a synchronous "Now" method
 * in an RxJava Flowable or Completable that runs on the computation scheduler when subscribed.
 * Reading runs cursor rows from the project provider through extractProject to build bare
 * projects, then fillProject adds environment, tags and configurations, removing and deleting
 * projects whose data cannot be loaded. Writes go through createProjectNow, updateProjectInfoNow
 * or the configuration methods, usually inside storageManager.runInTransaction. The storage
 * manager, project provider and configuration layer are looked up again on every access; only
 * environmentData and projectCache are held by the instance.
 */
package app.data.project

import app.collections.IoUtils
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.cache.provider.runtime.ProjectProvider
import app.data.environment.EnvironmentData
import app.database.cart.StorageManager
import app.datalayer.cache.LocalDataLayers
import database.Databases
import app.item.factory.ChunkedMapper
import app.item.factory.DateFormatter
import app.download.DownloadCache
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException

class ProjectData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Deletes synchronously on the calling thread, one id at a time and without a transaction of
     * its own; a repeated id is deleted again.
     */
    fun deleteProjectsNow(projectIds: List<Long>) {
        for (projectId in projectIds) {
            projectProvider.deleteProject(projectId)
        }
    }

    /**
     * Fills the given projects in place and removes from the list, then deletes from storage,
     * every project whose environment or configuration cannot be loaded. Projects are grouped by
     * id first, because the list may hold several objects with the same id and each must get its
     * own data.
     */
    fun fillProject(projects: MutableList<Project>) {
        val projectIds = HashMap<Long, MutableList<Project>>()

        // Associate projects with ids
        for (project in projects) {
            // For ids [5, 5, 7] the map becomes {5: [first, second], 7: [third]}.
            var list: MutableList<Project>? = projectIds[project.id()]
            if (list == null) {
                list = ArrayList()
                projectIds[project.id()] = list
            }
            list.add(project)
        }

        // The returned ids belong to projects that are dropped here and deleted at the end
        val projectsToDelete = environmentData.fillEnvironment(projects)
        for (projectId in projectsToDelete) {
            // removeAll drops every object with that id; the non-null assertion expects each
            // returned id to be one of the grouped ids.
            projects.removeAll(projectIds[projectId]!!)
        }

        // The cache gets the projects that passed the environment step, before the configuration
        // checks below can remove more.
        projectCache.updateAll(projects)

        // The key set still holds ids already removed above, so their tags and configuration links
        // are queried too.
        val ids = projectIds.keys
        val tags = storageManager.tags().tagsOfProjects(ids)
        for (project in projects) {
            project.tags().clear()
            // Tags are replaced, not merged; a project with no stored tags ends up with an empty
            // list.
            project.tags().addAll(tags[project.id()].orEmpty())
        }
        val configurationList = ArrayList<Pair<Long, Long>>()
        projectProvider.getConfigurationsByProjectIds(ids).use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is passed as the configuration id and column 1 is used as the project
                // id below.
                configurationList.add(Pair(cursor.getLong(0), cursor.getLong(1)))
            }
        }

        for (projectAndConfigId in configurationList) {
            // Only a failed configuration lookup marks the project for deletion
            var valid = false
            // valid becomes true only when the load returns without throwing, so a null result
            // with valid set keeps the project, while an SQLDataException (null, valid false)
            // deletes it; other exceptions escape fillProject.
            val configuration = try {
                configurationData.loadConfigurationById(projectAndConfigId.first).also { valid = true }
            } catch (e: SQLDataException) {
                null
            }

            val projectId = projectAndConfigId.second
            if (configuration != null) {
                // The configuration is associated with at least one project, add it to all its projects
                val associatedProjects = projectIds[projectId]!!
                for (i in associatedProjects.indices) {
                    val project = associatedProjects[i]
                    // With two objects for project 5, the first receives the loaded configuration
                    // and the second a copy.
                    if (i == 0) {
                        project.addConfiguration(configuration)
                    } else {
                        // Copy it to avoid projects sharing the same configuration
                        project.addConfiguration(configuration.copy())
                    }
                }
            } else if (!valid) {
                // The project is not linked to a configuration, delete the project
                projectsToDelete.add(projectId)
                // A project with several failing configurations is added to projectsToDelete once
                // per failure, and may already hold configurations from earlier pairs; removing an
                // already removed project changes nothing.
                projects.removeAll(projectIds[projectId]!!)
            }
        }

        val configurationActions = ArrayList<Configuration>()
        for (project in projects) {
            configurationActions.addAll(project.allConfigurations())
        }
        // Configurations are prefetched before any deletion runs, and only for projects still in
        // the list.
        configurationData.prefetchConfigurations(configurationActions)
        // Deletion runs last, after prefetching, so the remaining projects are complete before any
        // row is removed.
        if (!projectsToDelete.isEmpty()) {
            deleteProjectsNow(projectsToDelete)
        }
    }

    /**
     * Each subscription runs the query again; emitted projects are buffered without limit until
     * the subscriber requests them.
     */
    fun getProjects(onlyVisible: Boolean, searchValues: ProjectSearch?): Flowable<Project> {
        return Flowable.create(FlowableOnSubscribe<Project> { subscriber ->
            getProjectsInternal(subscriber, onlyVisible, searchValues)
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * With an emitter, projects are streamed to it and the empty list is returned; without one,
     * the mapper's output is collected and returned. On failure the emitter receives onError,
     * otherwise the trace is printed and the empty list is returned, because result is assigned
     * only after execute finishes.
     */
    private fun getProjectsInternal(
        subscriber: FlowableEmitter<in Project>? = null,
        onlyVisible: Boolean,
        searchValues: ProjectSearch?
    ): MutableList<Project> {
        var result: MutableList<Project> = ArrayList()
        projectProvider
            .getProjects(onlyVisible, projectId = null, searchValues = searchValues)
            .use { cursor ->
                try {
                    val mapper = ChunkedMapper.create<Project>(10)
                    mapper.readFrom(cursor)
                    // Predefined fields are checked here on the extracted projects
                    mapper.filter = { project: Project ->
                        var matching = true
                        if (searchValues != null) {
                            // Only PRICE fields are checked here; fields without a predefined
                            // value are skipped, and the first invalid price rejects the project.
                            // With null searchValues every project matches.
                            for (field in searchValues.activatedPredefinedFields()) {
                                val predefinedField = field.predefined ?: continue
                                if (predefinedField === SearchField.PRICE && !field.isValid(project.getTotalPrice())) {
                                    matching = false
                                    break
                                }
                            }
                        }
                        matching
                    }
                    // false means the extracted projects may be marked saved for the user.
                    mapper.reader = { dataResult: DataCursor -> extractProject(dataResult, false) }
                    mapper.onChunk = this::fillProject
                    if (subscriber != null) {
                        mapper.emitter = subscriber
                        mapper.execute()
                    } else {
                        result = mapper.execute().toMutableList()
                    }
                    // Completion is signalled only to a subscriber that is still listening.
                    if (subscriber != null && !subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    if (subscriber != null) {
                        subscriber.onError(e)
                    } else {
                        e.printStackTrace()
                    }
                }
            }
        return result
    }

    /**
     * Reads columns 0 to 4 as id, name, last update date, environment type and nullable photo. The
     * id is read before the try so that, when parsing fails, the broken row can be deleted by id
     * and null returned.
     */
    internal fun extractProject(content: DataCursor, isHiddenMainProject: Boolean): Project? {
        val project = Project()
        project.setId(content.getLong(0))
        // Hidden main projects are never marked saved for the user here.
        if (!isHiddenMainProject && projectProvider.canCommitProjectCreation()) {
            project.setSavedForUser()
        }
        try {
            project.setName(content.getString(1))
            project.setLastUpdateDate(DateFormatter.parse(content.getString(2)))
            project.environment().setType(EnvironmentType.fromValue(content.getString(3)))
            project.setPhoto(content.getNullableString(4))
        } catch (e: ParseException) {
            projectProvider.deleteProject(project.id())
            return null
        }

        return project
    }

    /**
     * Only the first row is read; the result is null when there is no row or extraction fails.
     */
    fun getFilledProjectNow(projectId: Long): Project? {
        // We should have at most one element
        val projectToFill = projectProvider.getProjects(false, projectId = projectId, searchValues = null).use { cursor ->
            if (cursor.moveToNext()) {
                this.extractProject(cursor, false)
            } else null
        }

        if (projectToFill != null) {
            // fillProject fills the object in place; the same object is returned whether or not
            // that call removed it from its list.
            this.fillProject(mutableListOf(projectToFill))
        }
        return projectToFill
    }

    /**
     * Resolved through the storage manager on every access.
     */
    internal val projectProvider: ProjectProvider
        get() = storageManager.projects()

    /** The local database the projects are stored in. */
    private val storageManager: StorageManager
        get() = Databases.instance.storage() as StorageManager

    /**
     * Runs its steps in order: the project row, its environment, each basic configuration, the
     * configuration links, the tags, then the id and cache update. It opens no transaction itself;
     * createVisibleProject and createHiddenMainProject call it inside one, handleProjectFinishNow
     * does not.
     */
    fun createProjectNow(project: Project, visible: Boolean, hiddenMainProject: Boolean = false) {
        val projectId = projectProvider.createProject(project, visible, hiddenMainProject)
        environmentData
            .createEnvironment(project.environment(), projectId)

        // Save configurations and add them to project
        val configurationIds = ArrayList<Long>()
        for (configuration in project.basicConfigurations()) {
            // The new configuration id is both written back to the configuration and collected for
            // linking.
            configurationIds.add(configurationData.saveConfiguration(configuration).also { configuration.id = it })
        }
        this.projectProvider.addConfigurationsToProject(projectId, configurationIds)
        saveTags(projectId, project)
        // The project gets its id only at this point, which is why saveTags receives projectId
        // explicitly.
        project.setId(projectId)

        // Only visible projects that are not the hidden main project are marked saved for the
        // user.
        if (visible && !hiddenMainProject) {
            project.setSavedForUser()
        }
        projectCache.update(project)
    }

    /**
     * The creation runs on subscription, inside one transaction on the computation scheduler.
     */
    fun createVisibleProject(project: Project): Completable {
        return Completable.fromAction {
            storageManager.runInTransaction {
                createProjectNow(project, true)
            }
        }
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Emits the value returned by deleteProject for each id in order. Cancellation stops silently
     * without completing; an exception ends the stream with onError, and deletions already made
     * are not undone here because no transaction is opened.
     */
    fun deleteProjects(projectIds: List<Long>): Flowable<Long> {
        return Flowable.create(FlowableOnSubscribe<Long> { subscriber ->
            try {
                for (id in projectIds) {
                    if (subscriber.isCancelled) {
                        return@FlowableOnSubscribe
                    }
                    subscriber.onNext(
                        this.projectProvider.deleteProject(id)
                    )
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    fun deleteAllProjects(onlyVisible: Boolean): Flowable<Long> {
        return Flowable.create(FlowableOnSubscribe<Long> { subscriber ->
            projectProvider
                .getProjectIds(onlyVisible).use { cursor ->
                    try {
                        // The cancellation check comes first, so no further row is read once the
                        // subscriber has cancelled.
                        while (!subscriber.isCancelled && cursor.moveToNext()) {
                            subscriber.onNext(
                                projectProvider.deleteProject(cursor.getLong(0))
                            )
                        }
                        if (!subscriber.isCancelled) {
                            subscriber.onComplete()
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Acts only when the current version displays projects, and returns a project only when
     * createEditableCopy is true. Otherwise, for a saved existing project and a finished project
     * with a photo, it moves the finished photo onto the existing project and returns null.
     */
    fun handleProjectFinishNow(
        finishedProject: Project, existingProject: Project?,
        createEditableCopy: Boolean
    ): Project? {
        if (instance.currentVersion()?.displayProjects() == true) {

            val saved = finishedProject.isSaved
            if (createEditableCopy) {
                val projectCopy = finishedProject.copy()
                projectCopy.prepareForCreation(saved, saved, false)
                // An unsaved finished project's photo path is set on the copy directly.
                if (!saved) {
                    projectCopy.setPhoto(finishedProject.photo())
                }
                this.createProjectNow(projectCopy, true, false)
                return projectCopy
            } else if (existingProject != null && existingProject.isSaved) {
                val existingPhoto = existingProject.photo()
                if (finishedProject.photo() != null) {
                    var newPhoto: String?
                    if (saved) {
                        // A saved finished project's photo is copied to a new file name in the
                        // screenshot directory; an unsaved one's path is used as is.
                        newPhoto =
                            DownloadCache.copyFile(
                                finishedProject.photo()!!,
                                File(screenshotDirectory, IoUtils.generateFileName()).absolutePath
                            )
                    } else {
                        newPhoto = finishedProject.photo()
                    }
                    // When no new path is obtained, the existing project and its photo are left
                    // unchanged.
                    if (newPhoto != null) {
                        existingProject.setPhoto(newPhoto)
                        this.updateProjectInfoNow(existingProject)
                        // The old photo file is deleted only after the project update has been
                        // stored.
                        DownloadCache.deleteFile(existingPhoto)
                    }
                }
            }
        }
        return null
    }

    /** The data layer of the environments of the projects. */
    private val environmentData = EnvironmentData(instance)

    /** The projects as last stored or read. */
    private val projectCache = ProjectCache()

    /**
     * Looked up again on every access instead of being held by this instance.
     */
    private val configurationData: ConfigurationData
        private get() = LocalDataLayers.configurationData()

    /**
     * The project row, its tags and the cache update are written in one transaction.
     */
    fun updateProjectInfoNow(project: Project) {
        storageManager.runInTransaction {
            projectProvider.saveProject(project)
            saveTags(project.id(), project)
            projectCache.update(project)
        }
    }

    /** Stores the tags of [project] and links them, alone, to the project of [projectId]. */
    private fun saveTags(projectId: Long, project: Project) {
        projectProvider.setProjectTags(projectId, project.tags().map { storageManager.tags().saveTag(it) })
    }

    /** Every tag stored for the user's projects, read in the background. */
    fun allTags(): Flowable<List<LocalTag>> =
        Flowable.fromCallable { storageManager.tags().allTags() }.subscribeOn(Schedulers.computation())

    fun updateProjectInfo(project: Project): Completable {
        // The copy is taken at call time, so changes the caller makes before the deferred write
        // runs are not stored.
        val projectCopy = project.copy()
        return Completable.fromAction {
            updateProjectInfoNow(projectCopy)
        }
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Calls deleteConfigurationsFromProject with an empty id list, then saves every configuration
     * of the copy, writing each new id back, and links them, all in one transaction. If the
     * subscriber cancels mid-loop, the ids saved so far are still linked but nothing is emitted.
     */
    fun updateProject(project: Project): Flowable<Project> {
        val toUpdate = project.copy()
        return Flowable.create(object : FlowableOnSubscribe<Project> {
            override fun subscribe(subscriber: FlowableEmitter<Project>) {
                try {
                    storageManager.runInTransaction {
                        projectProvider.deleteConfigurationsFromProject(toUpdate.id(), emptyList())

                        val modificationIds = ArrayList<Long>()
                        for (modification in toUpdate.allConfigurations()) {
                            if (subscriber.isCancelled) {
                                break
                            }
                            modification.id = configurationData.saveConfiguration(modification)
                            modificationIds.add(modification.id)
                        }

                        projectProvider.addConfigurationsToProject(toUpdate.id(), modificationIds)
                        if (!subscriber.isCancelled) {
                            subscriber.onNext(toUpdate)
                            subscriber.onComplete()
                        }
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
            .onBackpressureBuffer()
    }


    /**
     * Inside one transaction: removes the removed configurations' links, saves each added
     * configuration and links it, then updates each modified one. Only the removal and the
     * emission check cancellation; additions and modifications run regardless. The given project
     * object itself is emitted, not a copy, and added configurations receive their new ids in
     * place.
     */
    fun updateProjectConfigurations(
        project: Project, added: Collection<Configuration>,
        modified: Collection<Configuration>,
        removed: Collection<Configuration>
    ): Flowable<Project> {
        return Flowable.create(object : FlowableOnSubscribe<Project> {
            override fun subscribe(subscriber: FlowableEmitter<Project>) {
                try {
                    storageManager.runInTransaction {
                        if (!removed.isEmpty()) {
                            if (!subscriber.isCancelled) {

                                // Remove deleted configurations from project
                                projectProvider.deleteConfigurationsFromProject(
                                    project.id(),
                                    removed.map { it.id }
                                )
                            }
                        }

                        val actionIds = ArrayList<Long>()
                        for (action in added) {
                            action.id = configurationData.saveConfiguration(action)
                            actionIds.add(action.id)
                        }
                        projectProvider.addConfigurationsToProject(project.id(), actionIds)
                        for (action in modified) {
                            configurationData
                                .configurationProvider()
                                .updateConfiguration(action)
                        }
                        if (!subscriber.isCancelled) {
                            subscriber.onNext(project)
                            subscriber.onComplete()
                        }
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
            .onBackpressureBuffer()
    }

    fun createHiddenMainProject(project: Project): Flowable<Long> {
        // IdQueryTask runs first; if it fails, the Completable errors and the project is never
        // created.
        return Completable.fromAction(IdQueryTask(this))
            .andThen(
                Flowable.create(FlowableOnSubscribe<Long> { subscriber ->
                    try {
                        storageManager.runInTransaction {
                            createProjectNow(project, false, true)
                            if (!subscriber.isCancelled) {
                                // The id emitted here is the one createProjectNow set on the
                                // project.
                                subscriber.onNext(project.id())
                                subscriber.onComplete()
                            }
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }, BackpressureStrategy.BUFFER))
            .subscribeOn(Schedulers.computation())
    }

    companion object {
        /**
         * Resolved from DownloadCache on every access.
         */
        val screenshotDirectory: File
            get() = DownloadCache.cacheDirectory(DirectoryType.PROJECT_SCREENSHOT)
    }

}
