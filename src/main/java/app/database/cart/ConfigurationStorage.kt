/*
 * Keeps each configuration as one `configurations` row plus child rows in the accessory and shade
 * tables, which are keyed by `configuration_id`. Every write runs inside `runInTransaction`.
 * Creating a configuration inserts the parent row first and then its parts under the new id.
 * Saving updates the row in place, then deletes and re-inserts all of its parts. The read methods
 * return cursors read by position, so each query's select list and its `ColumnType` list must stay
 * in step, and [create] must have run before any read or write.
 */
package app.database.cart

import app.cache.DatabaseHelper
import app.cache.provider.runtime.ConfigurationProvider
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.DateFormatter
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.util.Date

/**
 * The stored configurations of the local database: one `configurations` row per configuration,
 * with its accessories (`configuration_accessories`) and shades (`configuration_shades`).
 *
 * The rows are read by position, in the order of the columns created here.
 */
internal class ConfigurationStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer), ConfigurationProvider {

    /**
     * The two child tables reference `configurations(_id)`, so this table is created first.
     */
    override fun create() {
        getDatabase().execStatement(
            "CREATE TABLE $CONFIGURATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, furniture_id INTEGER," +
                " predefined_project_id INTEGER, creation_date TEXT," +
                " translation_x REAL, translation_y REAL, translation_z REAL," +
                " rotation_w REAL, rotation_x REAL, rotation_y REAL, rotation_z REAL," +
                " theme_id INTEGER, assembly_theme_id INTEGER, wood_id INTEGER," +
                " parametric_type TEXT, parametric_volume INTEGER, parametric_order INTEGER," +
                " parametric_width REAL, parametric_height REAL, parametric_depth REAL)"
        )
        // Besides the cascade declared here, the delete methods below also delete parts
        // explicitly.
        getDatabase().execStatement(
            "CREATE TABLE $ACCESSORIES (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " configuration_id INTEGER NOT NULL REFERENCES $CONFIGURATIONS(_id) ON DELETE CASCADE," +
                " computed_for INTEGER, accessory_id INTEGER, location_id INTEGER, part_assembly_id INTEGER," +
                " part_target TEXT, part_container_id INTEGER, part_parent_id INTEGER," +
                " translation_x REAL, translation_y REAL, translation_z REAL," +
                " rotation_w REAL, rotation_x REAL, rotation_y REAL, rotation_z REAL)"
        )
        getDatabase().execStatement(
            "CREATE TABLE $SHADES (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " configuration_id INTEGER NOT NULL REFERENCES $CONFIGURATIONS(_id) ON DELETE CASCADE," +
                " computed_for INTEGER, shade_id INTEGER, owner_zone_id INTEGER, material_ids TEXT," +
                " location_id INTEGER, opaque INTEGER, rotated INTEGER, rotation_offset REAL)"
        )
    }

    /**
     * Children are dropped before `configurations`, the reverse of creation order, because they
     * reference it.
     */
    override fun empty() {
        getDatabase().execStatement("DROP TABLE IF EXISTS $SHADES")
        getDatabase().execStatement("DROP TABLE IF EXISTS $ACCESSORIES")
        getDatabase().execStatement("DROP TABLE IF EXISTS $CONFIGURATIONS")
    }

    /** Stores [project] as a new configuration with its accessories and shades; returns its id. */
    override fun createConfiguration(project: Configuration): Long {
        // The id is captured out of the transaction lambda; -1 is only its starting value.
        var id = -1L
        runInTransaction {
            id = getDatabase().insert(CONFIGURATIONS, rowOf(project))
            // The parts need the id returned by the insert, so they are written after the parent
            // row.
            insertParts(id, project)
        }
        return id
    }

    /** Stores [project] over its existing row, replacing its accessories and shades. */
    override fun saveConfiguration(project: Configuration) {
        // Update, delete, then re-insert: the row keeps its `_id`, and its parts are replaced
        // wholesale.
        runInTransaction {
            getDatabase().update(
                listOf(DBInsertList(CONFIGURATIONS, listOf(rowOf(project)))),
                QueryBuilder.equalsClause(CONFIGURATIONS, "_id", project.id),
            )
            // Without these two deletes, each save would add a second copy of every accessory and
            // shade.
            getDatabase().delete2(ACCESSORIES, QueryBuilder.equalsClause(ACCESSORIES, "configuration_id", project.id))
            getDatabase().delete2(SHADES, QueryBuilder.equalsClause(SHADES, "configuration_id", project.id))
            insertParts(project.id, project)
        }
    }

    /** Same as [saveConfiguration]: the configuration keeps its id and its project links. */
    override fun updateConfiguration(configuration: Configuration) {
        saveConfiguration(configuration)
    }

    /**
     * The shade rows of the configuration of [id]: computed_for, shade_id, owner_zone_id,
     * material_ids, location_id, opaque, rotated, rotation_offset.
     */
    override fun findConfiguration(id: Long): DataCursor {
        val query = QueryBuilder.create(200).apply {
            select(
                SHADES, false, "computed_for", "shade_id", "owner_zone_id", "material_ids", "location_id",
                "opaque", "rotated", "rotation_offset",
            )
            from(SHADES)
            where(SHADES, "configuration_id", id)
            // Ordering by `_id` returns shades in insertion order, which is the order of
            // `configuration.shades()` at the last save.
            orderBy(SHADES, "_id", QueryBuilder.Order.ASC)
        }
        // Eight column types, one per selected column and in the same order; `opaque` and
        // `rotated` are read as BOOLEAN.
        return getDatabase().query(
            query.toString(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.LONG,
            ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.DOUBLE,
        )
    }

    /** The `configurations` row of [projectId], its 20 columns in the order of the table. */
    override fun loadDefaultConfiguration(projectId: Long): DataCursor {
        val query = QueryBuilder.create(300).apply {
            select(
                CONFIGURATIONS, false, "_id", "furniture_id", "predefined_project_id", "creation_date",
                "translation_x", "translation_y", "translation_z",
                "rotation_w", "rotation_x", "rotation_y", "rotation_z",
                "theme_id", "assembly_theme_id", "wood_id",
                "parametric_type", "parametric_volume", "parametric_order",
                "parametric_width", "parametric_height", "parametric_depth",
            )
            from(CONFIGURATIONS)
            where(CONFIGURATIONS, "_id", projectId)
        }
        // Twenty types matching the twenty selected columns one for one; adding or moving a
        // selected column needs the same change here.
        return getDatabase().query(
            query.toString(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.STRING,
            ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.DOUBLE,
            ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.DOUBLE,
            ColumnType.LONG, ColumnType.LONG, ColumnType.LONG,
            ColumnType.STRING, ColumnType.INT, ColumnType.INT,
            ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.DOUBLE,
        )
    }

    /**
     * Deletes the configuration of [configurationId] with its parts (used for a broken stored
     * configuration); true when a row was deleted.
     */
    override fun isConfigurationDeleted(configurationId: Long): Boolean {
        var deleted = 0
        runInTransaction {
            // Parts go first, then the parent row; only the count from the `configurations` delete
            // decides the result, so a missing row returns false even if orphan parts were
            // removed.
            getDatabase().delete2(ACCESSORIES, QueryBuilder.equalsClause(ACCESSORIES, "configuration_id", configurationId))
            getDatabase().delete2(SHADES, QueryBuilder.equalsClause(SHADES, "configuration_id", configurationId))
            deleted = getDatabase().delete2(CONFIGURATIONS, QueryBuilder.equalsClause(CONFIGURATIONS, "_id", configurationId))
        }
        return deleted > 0
    }

    /**
     * The accessory rows of the configuration of [configurationId], in the order they were
     * stored: computed_for, accessory_id, location_id, then, for a location id of -2 (no part
     * location), the translation (3 columns) and rotation (4 columns); otherwise part_assembly_id,
     * part_target, part_container_id, part_parent_id before the translation and rotation.
     */
    override fun loadCachedConfiguration(configurationId: Long): DataCursor {
        val a = ACCESSORIES
        // Both branches yield fifteen columns. For a row with location_id -2, columns 4–10 hold
        // translation and rotation and 11–14 are NULL. Any other row has the four part columns in
        // 4–7 and translation and rotation in 8–14. For example, accessory _id 5 at location -2
        // carries translation_x in column 4, while _id 6 at location 3 carries part_assembly_id
        // there.
        val sql =
            "SELECT $a.computed_for, $a.accessory_id, $a.location_id," +
                " $a.translation_x, $a.translation_y, $a.translation_z," +
                " $a.rotation_w, $a.rotation_x, $a.rotation_y, $a.rotation_z," +
                " NULL, NULL, NULL, NULL, $a._id FROM $a" +
                " WHERE " + QueryBuilder.equalsClause(a, "configuration_id", configurationId) +
                " AND $a.location_id = -2" +
                " UNION ALL" +
                " SELECT $a.computed_for, $a.accessory_id, $a.location_id," +
                " $a.part_assembly_id, $a.part_target, $a.part_container_id, $a.part_parent_id," +
                " $a.translation_x, $a.translation_y, $a.translation_z," +
                " $a.rotation_w, $a.rotation_x, $a.rotation_y, $a.rotation_z, $a._id FROM $a" +
                " WHERE " + QueryBuilder.equalsClause(a, "configuration_id", configurationId) +
                " AND $a.location_id <> -2" +
                " ORDER BY 15"
        return getDatabase().query(sql)
    }

    /** The configurations row of [configuration]; the values the model does not hold stay null. */
    private fun rowOf(configuration: Configuration): ContentValues2 = ContentValues2().apply {
        // Without furniture, `furniture_id` and `wood_id` are left out and stay NULL; `wood_id`
        // takes the furniture's pending variant id.
        if (configuration.hasFurniture()) {
            put("furniture_id", configuration.furniture().id())
            put("wood_id", configuration.furniture().pendingVariantId())
        }
        // A configuration without a creation date is stamped with the current time, which is then
        // kept by every later save.
        put("creation_date", DateFormatter.format(configuration.creationDate() ?: Date()))
        // No theme instance theme gives a NULL `theme_id`; the same holds for the assembly theme.
        put("theme_id", configuration.themeInstance().theme()?.id())
        put("assembly_theme_id", configuration.assemblyThemeInstance().theme()?.id())
    }

    private fun insertParts(configurationId: Long, configuration: Configuration) {
        // All accessory rows and all shade rows are built first and then written together by a
        // single `insertAll`.
        val accessories = configuration.accessories().map { (instance, accessory) ->
            val location = instance.location()
            // Only the first location target is stored for an accessory; a null or empty target
            // list leaves `part_target` and `part_container_id` NULL.
            val target = location.targets?.firstOrNull()
            ContentValues2().apply {
                put("configuration_id", configurationId)
                // An instance without an instance id is stored with `computed_for` 0.
                put("computed_for", instance.instanceId() ?: 0L)
                put("accessory_id", accessory.id())
                put("location_id", location.parentId)
                put("part_assembly_id", instance.compatibility().targetId)
                put("part_target", target?.target)
                put("part_container_id", target?.containerId)
                // `part_parent_id` takes the location's level, not a parent id.
                put("part_parent_id", location.level)
            }
        }
        val shades = configuration.shades().map { (instance, shade) ->
            val location = instance.location()
            ContentValues2().apply {
                put("configuration_id", configurationId)
                put("computed_for", instance.instanceId() ?: 0L)
                put("shade_id", shade.id())
                // For shades, the compatibility target id goes into `owner_zone_id`, whereas
                // accessories store it as `part_assembly_id`.
                put("owner_zone_id", instance.compatibility().targetId)
                // Null targets are skipped and the rest are joined with "|". Targets "a", null and
                // "b" give "a|b"; null or empty targets give an empty string.
                put("material_ids", location.targets.orEmpty().mapNotNull { it.target }.joinToString("|"))
                put("location_id", location.parentId)
            }
        }
        (getDatabase() as DatabaseHelper).insertAll(
            listOf(DBInsertList(ACCESSORIES, accessories), DBInsertList(SHADES, shades))
        )
    }

    /**
     * Table names used in the SQL text above; renaming one changes the tables created and queried,
     * not the existing data.
     */
    private companion object {
        const val CONFIGURATIONS = "configurations"
        const val ACCESSORIES = "configuration_accessories"
        const val SHADES = "configuration_shades"
    }
}
