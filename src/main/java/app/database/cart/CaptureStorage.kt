package app.database.cart

import android.graphics.Bitmap
import app.cache.DatabaseHelper
import app.cache.provider.runtime.CaptureProvider
import app.data.environment.EnvironmentData
import app.data.environment.EnvironmentData.CaptureSavingMode
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.DateFormatter
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture.CaptureType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import text.Pair
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * The environments of the user's projects in the local database: the user captures and white
 * page captures of each project (`user_capture`, `whitepage_capture`), their masks
 * (`user_capture_mask`, `whitepage_capture_mask`), the room configuration of each 3D room project
 * (`project_room_configuration`) and the server capture of each server capture project
 * (`project_server_capture`).
 *
 * Capture rows are read by position: `_id, update_time, project_id, original_photo, photo, fov`,
 * then the camera's position, direction and up vector and those of the original picture (x, y, z
 * each), then `lines`; white page rows go on with `detected_page, lens_focal_length,
 * lens_sensor_height`, the sensor size and the largest resolution (x, y each), the gravity and the
 * gyroscope (x, y, z each). Mask rows are read as `_id, capture_id, mask_file, mask`.
 */
internal class CaptureStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer), CaptureProvider {

    override fun create() {
        for (type in CaptureType.values()) {
            getDatabase().execStatement(
                "CREATE TABLE ${captureTable(type)} (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " update_time TEXT, project_id INTEGER NOT NULL REFERENCES project(_id) ON DELETE CASCADE, " +
                    columnsOf(type).drop(3).joinToString(", ") { "$it ${sqlTypeOf(it)}" } + ")"
            )
            getDatabase().execStatement(
                "CREATE TABLE ${maskTable(type)} (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " capture_id INTEGER NOT NULL REFERENCES ${captureTable(type)}(_id) ON DELETE CASCADE," +
                    " mask_file TEXT, mask TEXT)"
            )
        }
        getDatabase().execStatement(
            "CREATE TABLE $ROOM_CONFIGURATIONS (project_id INTEGER NOT NULL REFERENCES project(_id)" +
                " ON DELETE CASCADE, configuration_id INTEGER NOT NULL)"
        )
        getDatabase().execStatement(
            "CREATE TABLE $SERVER_CAPTURES (project_id INTEGER NOT NULL REFERENCES project(_id)" +
                " ON DELETE CASCADE, server_capture_id INTEGER NOT NULL)"
        )
    }

    override fun empty() {
        getDatabase().execStatement("DROP TABLE IF EXISTS $SERVER_CAPTURES")
        getDatabase().execStatement("DROP TABLE IF EXISTS $ROOM_CONFIGURATIONS")
        for (type in CaptureType.values()) {
            getDatabase().execStatement("DROP TABLE IF EXISTS ${maskTable(type)}")
            getDatabase().execStatement("DROP TABLE IF EXISTS ${captureTable(type)}")
        }
    }

    /** The capture rows of [captureType] of the project of [projectId], oldest first. */
    override fun findCapture(captureType: CaptureType, projectId: Long): DataCursor {
        val columns = columnsOf(captureType)
        return getDatabase().query(
            QueryBuilder.create(600).apply {
                select(captureTable(captureType), false, *columns.toTypedArray())
                from(captureTable(captureType))
                where(captureTable(captureType), "project_id", projectId)
                orderBy(captureTable(captureType), "_id", QueryBuilder.Order.ASC)
            }.toString(),
            *columns.map(::columnTypeOf).toTypedArray()
        )
    }

    /** The mask files (`mask_file`) of the captures of [captureIds]. */
    override fun findCaptures(captureType: CaptureType, captureIds: List<Long>): DataCursor =
        getDatabase().query(
            QueryBuilder.create(100).apply {
                select(maskTable(captureType), false, "mask_file")
                from(maskTable(captureType))
                whereIn(maskTable(captureType), "capture_id", captureIds)
            }.toString(),
            ColumnType.STRING
        )

    /**
     * Stores the masks of [captures] that are valid, each linked to its capture, writing a drawn
     * image to a file of the mask directory. Returns the ids of the new mask rows, in iteration
     * order.
     */
    override fun insertMasks(captureType: CaptureType, captures: Set<BaseCapture>): List<Long> {
        val rows = captures.filter { it.mask().isValid }.map { capture ->
            ContentValues2().apply {
                put("capture_id", capture.id())
                putMask(this, capture)
            }
        }
        return (getDatabase() as DatabaseHelper).insertAll(listOf(DBInsertList(maskTable(captureType), rows)))
    }

    /**
     * Stores [captures] for the project of [projectId]. Returns the ids of the new
     * rows, in iteration order.
     */
    override fun insertCaptures(
        captureType: CaptureType, captures: Set<BaseCapture>, projectId: Long
    ): List<Long> {
        val rows = captures.map { capture ->
            valuesOf(capture, *CaptureSavingMode.values()).apply { put("project_id", projectId) }
        }
        return (getDatabase() as DatabaseHelper).insertAll(listOf(DBInsertList(captureTable(captureType), rows)))
    }

    /** Stores the mask of [capture] in its mask row, writing a drawn image to a file first. */
    override fun saveCapture(capture: BaseCapture) {
        val values = ContentValues2()
        putMask(values, capture)
        (getDatabase() as DatabaseHelper).update(
            listOf(DBInsertList(maskTable(capture.type()), listOf(values))),
            QueryBuilder.equalsClause(maskTable(capture.type()), "_id", capture.mask().id())
        )
    }

    /**
     * Stores the fields of [capture] that [options] name, with the time of the update. Without
     * options nothing is written.
     */
    override fun saveCaptureWithOptions(capture: BaseCapture, vararg options: CaptureSavingMode) {
        if (options.isEmpty()) return
        (getDatabase() as DatabaseHelper).update(
            listOf(DBInsertList(captureTable(capture.type()), listOf(valuesOf(capture, *options)))),
            QueryBuilder.equalsClause(captureTable(capture.type()), "_id", capture.id())
        )
    }

    /** Links each project (first) to its room configuration (second). */
    override fun saveAllCaptures(capturesInfos: List<Pair<Long, Long>>) {
        insertLinks(ROOM_CONFIGURATIONS, "configuration_id", capturesInfos)
    }

    /** Links each project (first) to its server capture (second); returns the new row ids. */
    override fun saveAllCaptureIds(capturesInfos: List<Pair<Long, Long>>): List<Long> =
        insertLinks(SERVER_CAPTURES, "server_capture_id", capturesInfos)

    /** Deletes the mask row of [maskId]. */
    override fun removeCapture(captureType: CaptureType, maskId: Long) {
        (getDatabase() as DatabaseHelper).delete2(
            maskTable(captureType), QueryBuilder.equalsClause(maskTable(captureType), "_id", maskId)
        )
    }

    /** The room configuration (`configuration_id`) of the project of [projectId]. */
    override fun findCaptureById(projectId: Long): DataCursor =
        linkOf(ROOM_CONFIGURATIONS, "configuration_id", projectId)

    /** The mask rows of the capture of [captureId]. */
    override fun findCaptureOfType(captureType: CaptureType, captureId: Long): DataCursor =
        getDatabase().query(
            QueryBuilder.create(100).apply {
                select(maskTable(captureType), false, "_id", "capture_id", "mask_file", "mask")
                from(maskTable(captureType))
                where(maskTable(captureType), "capture_id", captureId)
            }.toString(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING
        )

    /** `photo, original_photo, _id` of the captures of the project of [projectId]. */
    override fun loadCapture(captureType: CaptureType, projectId: Long): DataCursor =
        getDatabase().query(
            QueryBuilder.create(100).apply {
                select(captureTable(captureType), false, "photo", "original_photo", "_id")
                from(captureTable(captureType))
                where(captureTable(captureType), "project_id", projectId)
            }.toString(),
            ColumnType.STRING, ColumnType.STRING, ColumnType.LONG
        )

    /** Deletes the capture row of [captureId]. */
    override fun deleteCapture(captureType: CaptureType, captureId: Long) {
        (getDatabase() as DatabaseHelper).delete2(
            captureTable(captureType), QueryBuilder.equalsClause(captureTable(captureType), "_id", captureId)
        )
    }

    /** The server capture (`server_capture_id`) of the project of [projectId]. */
    override fun findCaptureByProject(projectId: Long): DataCursor =
        linkOf(SERVER_CAPTURES, "server_capture_id", projectId)

    private fun insertLinks(table: String, column: String, links: List<Pair<Long, Long>>): List<Long> {
        val rows = links.map { link ->
            ContentValues2().apply {
                put("project_id", link.first)
                put(column, link.second)
            }
        }
        return (getDatabase() as DatabaseHelper).insertAll(listOf(DBInsertList(table, rows)))
    }

    private fun linkOf(table: String, column: String, projectId: Long): DataCursor =
        getDatabase().query(
            QueryBuilder.create(100).apply {
                select(table, false, column)
                from(table)
                where(table, "project_id", projectId)
            }.toString(),
            ColumnType.LONG
        )

    /**
     * The mask's strokes and file; a drawn image is first written as a PNG file of the mask
     * directory, named after the capture, and the mask then refers to that file.
     */
    private fun putMask(values: ContentValues2, capture: BaseCapture) {
        val mask = capture.mask()
        val image = mask.maskAsImage
        if (image != null) {
            val file = File(
                EnvironmentData.userCaptureMaskDirectory,
                "${capture.type().name.lowercase()}_${capture.id()}.png"
            )
            FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            mask.storedIn(file.absolutePath)
        }
        values.put("mask_file", mask.maskFile)
        values.put("mask", mask.maskAsString)
    }

    /** The columns of [capture] that [modes] name, with the time of the update. */
    private fun valuesOf(capture: BaseCapture, vararg modes: CaptureSavingMode): ContentValues2 =
        ContentValues2().apply {
            put("update_time", DateFormatter.format(Date()))
            for (mode in modes) when (mode) {
                CaptureSavingMode.ORIGINAL_PHOTO -> {
                    put("original_photo", capture.originalPhoto)
                    putVector("original_camera_position", capture.originalCameraPosition())
                    putVector("original_camera_direction", capture.originalCameraDirection())
                    putVector("original_camera_up", capture.originalCameraUp())
                }
                CaptureSavingMode.PHOTO -> put("photo", capture.photo)
                CaptureSavingMode.CAMERA_PARAMETERS -> {
                    put("fov", capture.fov())
                    putVector("camera_position", capture.cameraPosition())
                    putVector("camera_direction", capture.cameraDirection())
                    putVector("camera_up", capture.cameraUp())
                    if (capture is WhitePageCapture) {
                        put("lens_focal_length", capture.lensInfo()?.focalLength)
                        put("lens_sensor_height", capture.lensInfo()?.sensorHeight)
                        putVector("sensor_size", capture.sensorSize())
                        putVector("max_resolution", capture.maxCameraResolution())
                        put("detected_page", capture.detectedPage())
                    }
                }
                CaptureSavingMode.LINES -> put("lines", capture.lines)
                // Only white page captures measure the verticality of the device.
                CaptureSavingMode.VERTICALITY -> if (capture is WhitePageCapture) {
                    putVector("gravity", capture.gravity())
                    putVector("gyroscope", capture.gyroscope())
                }
            }
        }

    private fun ContentValues2.putVector(column: String, vector: Vector3?) {
        put("${column}_x", vector?.x)
        put("${column}_y", vector?.y)
        put("${column}_z", vector?.z)
    }

    private fun ContentValues2.putVector(column: String, vector: Vector2?) {
        put("${column}_x", vector?.x)
        put("${column}_y", vector?.y)
    }

    private companion object {
        const val ROOM_CONFIGURATIONS = "project_room_configuration"
        const val SERVER_CAPTURES = "project_server_capture"

        /** The columns of every capture row, in the order they are read. */
        val CAPTURE_COLUMNS = listOf("_id", "update_time", "project_id", "original_photo", "photo", "fov") +
            listOf("camera_position", "camera_direction", "camera_up",
                "original_camera_position", "original_camera_direction", "original_camera_up")
                .flatMap { listOf("${it}_x", "${it}_y", "${it}_z") } +
            "lines"

        /** The columns white page rows add, in the order they are read. */
        val WHITEPAGE_COLUMNS = listOf(
            "detected_page", "lens_focal_length", "lens_sensor_height",
            "sensor_size_x", "sensor_size_y", "max_resolution_x", "max_resolution_y",
            "gravity_x", "gravity_y", "gravity_z", "gyroscope_x", "gyroscope_y", "gyroscope_z",
        )

        fun captureTable(type: CaptureType) = when (type) {
            CaptureType.USER -> "user_capture"
            CaptureType.WHITEPAGE -> "whitepage_capture"
        }

        fun maskTable(type: CaptureType) = captureTable(type) + "_mask"

        fun columnsOf(type: CaptureType) =
            if (type == CaptureType.WHITEPAGE) CAPTURE_COLUMNS + WHITEPAGE_COLUMNS else CAPTURE_COLUMNS

        fun sqlTypeOf(column: String) = when (column) {
            "original_photo", "photo", "lines", "detected_page" -> "TEXT"
            else -> "REAL"
        }

        fun columnTypeOf(column: String) = when (column) {
            "_id", "project_id" -> ColumnType.LONG
            "update_time", "original_photo", "photo", "lines", "detected_page" -> ColumnType.STRING
            else -> ColumnType.DOUBLE
        }
    }
}
