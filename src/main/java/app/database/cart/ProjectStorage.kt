package app.database.cart

import app.cache.DatabaseHelper
import app.cache.provider.runtime.ProjectProvider
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.DateFormatter
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.util.Date

/**
 * The user's projects in the local database: the `project` rows, the configurations linked to
 * each project and the tags of each project.
 *
 * Project rows are read by position: `_id, name, last_update_date, environment_type,
 * project_photo`.
 */
internal class ProjectStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer), ProjectProvider {

    override fun create() {
        getDatabase().execStatement(
            "CREATE TABLE $PROJECT (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT," +
                " last_update_date TEXT, environment_type TEXT, project_photo TEXT," +
                " visible INTEGER NOT NULL DEFAULT 0, hidden_main INTEGER NOT NULL DEFAULT 0)"
        )
        getDatabase().execStatement(
            "CREATE TABLE $CONFIGURATION_LINKS (project_id INTEGER NOT NULL REFERENCES $PROJECT(_id)" +
                " ON DELETE CASCADE, configuration_id INTEGER NOT NULL)"
        )
        getDatabase().execStatement(
            "CREATE TABLE $TAG_LINKS (project_id INTEGER NOT NULL REFERENCES $PROJECT(_id)" +
                " ON DELETE CASCADE, tag_id INTEGER NOT NULL)"
        )
    }

    override fun empty() {
        getDatabase().execStatement("DROP TABLE IF EXISTS $TAG_LINKS")
        getDatabase().execStatement("DROP TABLE IF EXISTS $CONFIGURATION_LINKS")
        getDatabase().execStatement("DROP TABLE IF EXISTS $PROJECT")
    }

    /** Stores the name, photo and update date of an existing project. */
    override fun saveProject(project: Project) {
        getDatabase().update(
            listOf(DBInsertList(PROJECT, listOf(infoOf(project)))),
            QueryBuilder.equalsClause(PROJECT, "_id", project.id()),
        )
    }

    /**
     * Creates the row of [project] and returns its id. [setModel] makes it visible among the
     * user's projects; [limitedCreate] marks it as the hidden main project.
     */
    override fun createProject(project: Project, setModel: Boolean, limitedCreate: Boolean): Long {
        val values = infoOf(project)
        values.put("visible", setModel)
        values.put("hidden_main", limitedCreate)
        return getDatabase().insert(PROJECT, values)
    }

    override fun findProjects(projectIds: Set<Long>): DataCursor =
        queryProjects(false, null) { whereIn(PROJECT, "_id", projectIds) }

    override fun findAllProjects(onlySelected: Boolean): DataCursor = queryProjects(onlySelected, null) {}

    /** With [searchByModel], only the project of id [theModelID] is searched. */
    override fun searchProjects(
        onlySelected: Boolean,
        searchByModel: Boolean,
        theModelID: Long?,
        search: ProjectSearch,
    ): DataCursor = getProjects(onlySelected, if (searchByModel) theModelID else null, search)

    /**
     * The project rows, the visible ones only with [onlyVisible], the one of [projectId] when
     * given, whose name contains the searched text of [searchValues] when it has one.
     */
    override fun getProjects(onlyVisible: Boolean, projectId: Long?, searchValues: ProjectSearch?): DataCursor =
        queryProjects(onlyVisible, searchValues) {
            if (projectId != null) where(PROJECT, "_id", projectId)
        }

    /** The ids of the project rows, the visible ones only with [onlyVisible]. */
    override fun getProjectIds(onlyVisible: Boolean): DataCursor {
        val query = QueryBuilder.create(60).apply {
            select(PROJECT, false, "_id")
            from(PROJECT)
            if (onlyVisible) where(PROJECT, "visible", true)
        }
        return getDatabase().query(query.toString(), ColumnType.LONG)
    }

    /** The ids of the projects kept only locally: those not saved for the user. */
    override fun queryLocalIds(): DataCursor {
        val query = QueryBuilder.create(60).apply {
            select(PROJECT, false, "_id")
            from(PROJECT)
            where(PROJECT, "visible", false)
        }
        return getDatabase().query(query.toString(), ColumnType.LONG)
    }

    /** Projects of the local database are stored for the user as soon as they are created. */
    override fun canCommitProjectCreation(): Boolean = true

    /** Rows `configuration_id, project_id` of the configurations linked to [projectIds]. */
    override fun getConfigurationsByProjectIds(projectIds: Set<Long>): DataCursor {
        val query = QueryBuilder.create(100).apply {
            select(CONFIGURATION_LINKS, false, "configuration_id", "project_id")
            from(CONFIGURATION_LINKS)
            whereIn(CONFIGURATION_LINKS, "project_id", projectIds)
        }
        return getDatabase().query(query.toString(), ColumnType.LONG, ColumnType.LONG)
    }

    /** Links the configurations of [configurationIds] to the project of [projectId]. */
    override fun addConfigurationsToProject(projectId: Long, configurationIds: List<Long>) {
        insertLinks(CONFIGURATION_LINKS, "configuration_id", projectId, configurationIds)
    }

    /**
     * Unlinks the configurations of [configurationIds] from the project of [projectId]; an empty
     * list unlinks all of them.
     */
    override fun deleteConfigurationsFromProject(projectId: Long, configurationIds: List<Long>) {
        var where = QueryBuilder.equalsClause(CONFIGURATION_LINKS, "project_id", projectId)
        if (configurationIds.isNotEmpty()) {
            where += " AND $CONFIGURATION_LINKS.configuration_id IN (" + configurationIds.joinToString(", ") + ")"
        }
        getDatabase().delete2(CONFIGURATION_LINKS, where)
    }

    /** Replaces the tags of the project of [projectId] by [tagIds]. */
    override fun setProjectTags(projectId: Long, tagIds: List<Long>) {
        runInTransaction {
            getDatabase().delete2(TAG_LINKS, QueryBuilder.equalsClause(TAG_LINKS, "project_id", projectId))
            addTagsToProject(projectId, tagIds)
        }
    }

    override fun addTagsToProject(projectId: Long, tagIds: List<Long>) {
        insertLinks(TAG_LINKS, "tag_id", projectId, tagIds)
    }

    /** Deletes the project of [projectId] with its links; returns the number of rows deleted. */
    override fun deleteProject(projectId: Long): Long {
        var deleted = 0
        runInTransaction {
            getDatabase().delete2(CONFIGURATION_LINKS, QueryBuilder.equalsClause(CONFIGURATION_LINKS, "project_id", projectId))
            getDatabase().delete2(TAG_LINKS, QueryBuilder.equalsClause(TAG_LINKS, "project_id", projectId))
            deleted = getDatabase().delete2(PROJECT, QueryBuilder.equalsClause(PROJECT, "_id", projectId))
        }
        return deleted.toLong()
    }

    override fun listProjects(): DataCursor = queryProjects(false, null) {}

    /** The local database is written at once: nothing is left pending. */
    override fun hasPendingChanges(): Boolean = false

    private fun insertLinks(table: String, column: String, projectId: Long, ids: List<Long>) {
        if (ids.isEmpty()) return
        val rows = ids.map { id ->
            ContentValues2().apply {
                put("project_id", projectId)
                put(column, id)
            }
        }
        (getDatabase() as DatabaseHelper).insertAll(listOf(DBInsertList(table, rows)))
    }

    private fun infoOf(project: Project): ContentValues2 = ContentValues2().apply {
        put("name", project.name())
        put("environment_type", project.environment().type()?.name)
        put("last_update_date", DateFormatter.format(Date()))
        put("project_photo", project.photo())
    }

    private fun queryProjects(
        onlyVisible: Boolean,
        search: ProjectSearch?,
        filter: QueryBuilder.() -> Unit,
    ): DataCursor {
        val query = QueryBuilder.create(200).apply {
            select(PROJECT, false, "_id", "name", "last_update_date", "environment_type", "project_photo")
            from(PROJECT)
            if (onlyVisible) where(PROJECT, "visible", true)
            if (search != null && search.hasText()) {
                whereGroup(QueryBuilder.WhereGroup.anyOf().apply { like(PROJECT, "name", search.text) })
            }
            filter()
        }
        return getDatabase().query(
            query.toString(),
            ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
        )
    }

    private companion object {
        const val PROJECT = "project"
        const val CONFIGURATION_LINKS = "project_configuration_links"
        const val TAG_LINKS = "project_tag_links"
    }
}
