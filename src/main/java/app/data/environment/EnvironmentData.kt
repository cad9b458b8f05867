/*
 * Stores and reloads a project's environment: a configuration, a server capture, user captures or
 * a white page capture, depending on its environment type. createEnvironment writes rows and
 * project links through the capture provider taken from the storage manager. fillEnvironment reads
 * them back into Project objects and collects the ids of projects that failed to load.
 * fillCaptures turns cursor rows into user or white page captures and deletes rows that lack an
 * original photo. Mask saving and capture updates run inside storage transactions, and
 * getEnvironmentFiles lists the file paths held in capture rows and in rows found by a second
 * query.
 */
package app.data.environment

import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import app.database.cart.StorageManager
import database.Databases
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import app.datalayer.cache.LocalDataLayers
import app.datalayer.cache.ServerCaptureCache as ServerCaptureData
import app.datalayer.exceptions.DataException
import app.cache.provider.runtime.CaptureProvider
import app.item.factory.DateFormatter
import app.download.DownloadCache
import text.Pair
import text.function.Func2
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.DrawingResults
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.LensInfo
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException
import java.util.ArrayList
import java.util.Date

/**
 * The DataLayer passed in is kept as instance, which fillEnvironment uses to reach the server
 * capture data layer.
 */
class EnvironmentData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Evaluated again on every access: storage is cast to StorageManager each time, and a storage
     * of any other class makes the cast throw ClassCastException.
     */
    private val captureProvider: CaptureProvider
        get() = (Databases.instance.storage() as StorageManager).captures()

    /**
     * Dispatches on the environment type. The type must not be null, or the !! throws. Types other
     * than the four handled write nothing, and each branch writes nothing when its collection is
     * empty.
     */
    fun createEnvironment(environment: EnvironmentManager, projectId: Long) {
        when (environment.type()!!) {
            EnvironmentType.ROOM_3D -> {
                if (!environment.room().isEmpty) {
                    // The configuration is saved first, and its saved result is then linked to the
                    // project as the pair (projectId, result).
                    captureProvider.saveAllCaptures(
                        listOf(
                            Pair(
                                projectId,
                                LocalDataLayers.configurationData().saveConfiguration(
                                    environment.room().configuration()!!
                                )
                            )
                        )
                    )
                }
            }
            EnvironmentType.SERVER_CAPTURE -> {
                if (!environment.serverCaptures().isEmpty) {
                    // Only the id of the existing server capture is linked to the project here; no
                    // capture row is written.
                    val createdIds = captureProvider.saveAllCaptureIds(
                        listOf(
                            Pair(
                                projectId,
                                environment.serverCaptures().capture()!!.id()
                            )
                        )
                    )
                    // An empty id list or a negative first id counts as failure and raises
                    // DataException.
                    if (createdIds.isEmpty() || createdIds[0] < 0) {
                        throw DataException("Cannot link server capture")
                    }
                }
            }
            // A user environment can also carry one white page capture. Each kind is saved under
            // its own capture type, user captures first.
            EnvironmentType.USER_CAPTURE -> {
                if (!environment.userCaptures().isEmpty) {
                    createBaseCaptureEnvironment(
                        BaseCapture.CaptureType.USER, environment.userCaptures().all(), projectId
                    )
                }
                if (!environment.whitePageCaptures().isEmpty) {
                    createBaseCaptureEnvironment(
                        BaseCapture.CaptureType.WHITEPAGE, setOf<BaseCapture>(
                            environment.whitePageCaptures().capture()!!
                        ), projectId
                    )
                }
            }
            EnvironmentType.WHITEPAGE_CAPTURE -> {
                if (!environment.whitePageCaptures().isEmpty) {
                    createBaseCaptureEnvironment(
                        BaseCapture.CaptureType.WHITEPAGE,
                        setOf<BaseCapture>(environment.whitePageCaptures().capture()!!),
                        projectId
                    )
                }
            }
            else -> {
            }
        }
    }

    /** Saves the captures and gives each one the id generated for it, in iteration order. */
    private fun createBaseCaptureEnvironment(
        type: BaseCapture.CaptureType, entries: Set<BaseCapture>, id: Long
    ) {
        // When the count of returned ids differs from the count of entries, it throws before any
        // id is assigned, so the entries keep their previous ids.
        val createdIds = captureProvider.insertCaptures(type, entries, id)
        if (createdIds.size != entries.size) {
            throw DataException("Error during capture saving !")
        }
        // Ids are handed out in the set's iteration order, so the provider must return them in
        // that same order. For example, entries {a, b} with ids [7, 9] give a the id 7 and b the
        // id 9.
        var index = 0
        for (entry in entries) {
            entry.setId(createdIds[index])
            index++
        }
        // Masks are inserted only after the new ids are set on the entries, so insertMasks
        // receives captures that carry their database ids.
        captureProvider.insertMasks(type, entries)
    }

    fun saveCaptureMask(capture: BaseCapture, mask: DrawingResults) {
        // The mask id is read before the transaction starts. This lets the catch block tell a mask
        // that was new in this call (id <= 0) from one that was already stored.
        val initialMask = capture.mask()
        val initialMaskId = initialMask.id()
        try {
            (Databases.instance.storage() as StorageManager).runInTransaction {
                initialMask.cleanMask()
                // Treats an empty string the same as null. The image is kept only if the string is
                // kept, so a mask that has an image but an empty string ends up with neither.
                initialMask.maskAsString =
                    if (mask.maskAsString != null && mask.maskAsString.length > 0) mask.maskAsString else null
                initialMask.maskAsImage =
                    if (initialMask.maskAsString == null) null else mask.maskAsImage
                if (initialMask.isValid) {
                    // A valid mask with an id of zero or less has no row yet. It is inserted for
                    // this single capture, and the first returned id becomes its id. A mask with a
                    // positive id is saved through saveCapture instead.
                    if (initialMask.id() <= 0) {
                        initialMask.setId(
                            captureProvider.insertMasks(
                                capture.type(), setOf(
                                    capture
                                )
                            )[0]
                        )
                    } else {
                        captureProvider.saveCapture(capture)
                    }
                } else {
                    // An invalid mask removes the mask row by the mask's id.
                    captureProvider.removeCapture(
                        capture.type(), initialMask.id()
                    )
                }
            }
        } catch (e: Exception) {
            // On any failure, a mask that was new before the call is removed by its current id,
            // which the transaction may already have set. The exception is then rethrown.
            if (initialMaskId <= 0) captureProvider.removeCapture(capture.type(), initialMask.id())
            throw e
        }
    }

    fun updateBaseCapture(capture: BaseCapture, vararg savingModes: CaptureSavingMode) {
        (Databases.instance.storage() as StorageManager).runInTransaction {
            // Captures with an id of -1 or lower are skipped without notice; an id of 0 still
            // reaches the provider. The saving modes pass through unchanged to the provider.
            if (capture.id() > -1) captureProvider.saveCaptureWithOptions(
                capture, *savingModes
            )
        }
    }

    fun updateBaseCaptureAsync(
        capture: BaseCapture,
        vararg savingModes: CaptureSavingMode
    ): Completable {
        // The copy is made when this method is called, not when the Completable runs, and the save
        // receives that copy. Nothing is written until the Completable is subscribed, and then it
        // runs on the computation scheduler.
        val captureCopy: BaseCapture = capture.copy()
        return Completable.fromAction {
            updateBaseCapture(captureCopy, *savingModes)
        }.subscribeOn(
            Schedulers.computation()
        )
    }

    /** Loads the environment of each project and returns the ids of the projects that could not be fully loaded. */
    fun fillEnvironment(projects: List<Project>): MutableList<Long> {
        // Each project starts with ok = true. Any failed step clears it, and the project's id is
        // added once, after all steps for that project have run.
        val incompatibleIds: MutableList<Long> = ArrayList<Long>()
        for (ptemp in projects) {
            var ok = true

            // Fill configurations
            if (ptemp.environment().type() == EnvironmentType.ROOM_3D) captureProvider.findCaptureById(
                ptemp.id()
            ).use { cursor ->
                if (cursor.moveToNext()) {
                    // Only the first row is read, and its column 0 is taken as the configuration
                    // id. A missing row, a null configuration or an SQLDataException each mark the
                    // project as incompatible. Other exceptions propagate and end the loop.
                    try {
                        val config: Configuration? =
                            LocalDataLayers.configurationData().loadConfigurationById(cursor.getLong(0))
                        if (config != null) {
                            ptemp.addConfiguration(config)
                        } else {
                            ok = false
                        }
                    } catch (e: SQLDataException) {
                        ok = false
                    }
                } else {
                    ok = false
                }
            }

            // Fill server captures
            if (ptemp.environment().type() == EnvironmentType.SERVER_CAPTURE) {
                var capture: ServerCapture? = null
                // The first row's column 0 may hold null. Both a null value and a missing row
                // leave captureId null, and the project is then marked incompatible.
                val captureId: Long? = captureProvider.findCaptureByProject(ptemp.id()).use { cursor ->
                    if (cursor.moveToNext()) cursor.getNullableLong(0) else null
                }
                if (captureId != null) {
                    // The server capture data layer is looked up through instance and cast to the
                    // ServerCaptureCache alias. Only the first row of the name-ascending results
                    // is turned into a ServerCapture.
                    val serverCaptureData = instance.of(DataLayer.DataLayerType.SERVER_CAPTURES) as ServerCaptureData
                    capture = cacheManager().serverCaptures()
                        .resultsFor(
                            captureId, null, SortingOrder.NAME_ASC
                        ).use { cursor ->
                            if (cursor.moveToNext()) {
                                return@use serverCaptureData.extractServerCapture(
                                    cursor,
                                    emptyMap(),
                                    ServerCapture.ServerCaptureTempData()
                                )
                            } else {
                                return@use null
                            }
                        }
                }
                if (capture != null) {
                    ptemp.environment().serverCaptures().set(capture)
                } else {
                    ok = false
                }
            }

            // Fill user captures
            if (ptemp.environment().type() == EnvironmentType.USER_CAPTURE) {
                // A DataException from fillCaptures marks the project incompatible. That happens
                // when no valid capture remains or an update date does not parse, and in that case
                // nothing is added.
                try {
                    ptemp.environment().userCaptures().add(
                        fillCaptures(
                            ptemp, BaseCapture.CaptureType.USER,
                            Func2<Long, Date?, UserCapture> { captureId, updateTime ->
                                UserCapture(captureId, updateTime)
                            }
                        )
                    )
                } catch (e: DataException) {
                    ok = false
                }
            }

            // Fill white page capture
            if (ptemp.environment().type() == EnvironmentType.WHITEPAGE_CAPTURE) {
                // Any failure here clears the white page capture. A DataException marks the
                // project incompatible; any other failure is rethrown and ends the whole loop.
                try {
                    val captures: List<WhitePageCapture> = fillCaptures(
                        ptemp, BaseCapture.CaptureType.WHITEPAGE,
                        Func2<Long, Date?, WhitePageCapture> { captureId, updateTime ->
                            WhitePageCapture(captureId, updateTime)
                        }
                    )
                    // fillCaptures never returns an empty list because it throws instead, so the
                    // only other case is two or more captures. That case leaves the white page
                    // capture unset and marks the project incompatible.
                    if (captures.size == 1) {
                        ptemp.environment().whitePageCaptures().set(captures[0])
                    } else {
                        ok = false
                    }
                } catch (e: DataException) {
                    ptemp.environment().whitePageCaptures().clear()
                    ok = false
                } catch (e: Exception) {
                    ptemp.environment().whitePageCaptures().clear()
                    throw e
                }
            }
            if (!ok) {
                incompatibleIds.add(ptemp.id())
            }
        }
        return incompatibleIds
    }

    /** Captures without an original photo are deleted, together with their mask, and left out of the result. */
    private fun <T : BaseCapture> fillCaptures(
        currentProject: Project, type: BaseCapture.CaptureType, captureCreator: Func2<Long, Date?, T>
    ): List<T> {
        // Expected column layout: 0 id, 1 update time, 3 original photo, 4 photo, 5 fov, 6-8
        // position, 9-11 direction, 12-14 up, 15-23 the same three vectors for the original
        // picture, 24 lines, and 25-37 white page metadata.
        val mCaptures: MutableList<T> = ArrayList<T>()
        captureProvider.findCapture(type, currentProject.id()).use { cursor ->
            while (cursor.moveToNext()) {
                val captureId = cursor.getLong(0)
                val updateTimeString = cursor.getString(1)
                var updateTime: Date? = null
                try {
                    updateTime = DateFormatter.parse(updateTimeString)
                } catch (e: ParseException) {
                    // One unparsable date aborts the whole load with DataException. Captures
                    // already collected are discarded, but deletions already made on earlier rows
                    // stay done.
                    throw DataException("Cannot retrieve the update date for project " + currentProject.id())
                }
                val cap: T = captureCreator.apply(captureId, updateTime)
                var valid = false
                // A null original photo column makes the row invalid. The else branch then deletes
                // that capture row by its column 0 id.
                val file = cursor.getNullableString(3)?.let(::File)
                if (file != null) {
                    cap.originalPhoto = file.absolutePath
                    valid = true

                    // Photo
                    val location = cursor.getNullableString(4)?.let(::File)
                    cap.photo = location?.absolutePath

                    // Camera settings
                    cap.setFov(cursor.getFloat(5))
                    cap.setCameraPosition(
                        Vector3(cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8))
                    )
                    cap.setCameraDirection(
                        Vector3(cursor.getFloat(9), cursor.getFloat(10), cursor.getFloat(11))
                    )
                    cap.setCameraUp(
                        Vector3(cursor.getFloat(12), cursor.getFloat(13), cursor.getFloat(14))
                    )

                    // Camera settings of original picture
                    cap.setOriginalCameraPosition(
                        Vector3(
                            cursor.getFloat(15), cursor.getFloat(16), cursor.getFloat(17)
                        )
                    )
                    cap.setOriginalCameraDirection(
                        Vector3(
                            cursor.getFloat(18), cursor.getFloat(19), cursor.getFloat(20)
                        )
                    )
                    cap.setOriginalCameraUp(
                        Vector3(cursor.getFloat(21), cursor.getFloat(22), cursor.getFloat(23))
                    )

                    // Lines
                    cap.lines = cursor.getNullableString(24)

                    // Whitepage metadata
                    if (type == BaseCapture.CaptureType.WHITEPAGE) {
                        val whitepageCap = cap as WhitePageCapture
                        whitepageCap.setDetectedPage(cursor.getString(25))
                        whitepageCap.setCameraInfo(
                            LensInfo(cursor.getDouble(26), cursor.getDouble(27)),
                            Vector2(cursor.getFloat(28), cursor.getFloat(29)),
                            Vector2(cursor.getFloat(30), cursor.getFloat(31))
                        )
                        // Gravity is set only when all three components are present. For example,
                        // x = 0.1, y = null and z = 9.8 give a null gravity. The gyroscope below
                        // follows the same rule.
                        val gravityX = cursor.getNullableFloat(32)
                        val gravityY = cursor.getNullableFloat(33)
                        val gravityZ = cursor.getNullableFloat(34)
                        whitepageCap.setGravity(
                            if ((gravityX == null) || (gravityY == null) || (gravityZ == null)) null else Vector3(
                                gravityX, gravityY, gravityZ
                            )
                        )
                        val gyroscopeX = cursor.getNullableFloat(35)
                        val gyroscopeY = cursor.getNullableFloat(36)
                        val gyroscopeZ = cursor.getNullableFloat(37)
                        whitepageCap.setGyroscope(
                            if ((gyroscopeX == null) || (gyroscopeY == null) || (gyroscopeZ == null)) null else Vector3(
                                gyroscopeX, gyroscopeY, gyroscopeZ
                            )
                        )
                    }
                } else {
                    captureProvider.deleteCapture(type, cursor.getLong(0))
                }
                // Runs for invalid captures too, using the id given by captureCreator, and only
                // the first mask row is looked at. For a valid capture, a mask with a path is
                // attached along with its id, and a mask without a path has its row removed. For
                // an invalid capture, the mask file is deleted if a path exists, and the mask row
                // is removed in either case.
                captureProvider.findCaptureOfType(type, cap.id())
                    .use({ masks ->
                        if (masks.moveToNext()) {
                            val maskPath = masks.getNullableString(2)?.let(::File)
                            if (valid) {
                                if (maskPath != null) {
                                    cap.mask().setMask(maskPath.absolutePath, masks.getNullableString(3))
                                    cap.mask().setId(masks.getLong(0))
                                } else {
                                    captureProvider.removeCapture(
                                        type, masks.getLong(0)
                                    )
                                }
                            } else {
                                if (maskPath != null) maskPath.delete()
                                captureProvider.removeCapture(type, masks.getLong(0))
                            }
                        }
                    }
                    )
                if (valid) mCaptures.add(cap)
            }
            // Also throws when every row was invalid and has been deleted; those deletions are not
            // undone.
            if (mCaptures.isEmpty()) {
                throw DataException("Cannot find captures for project : " + currentProject.id())
            }
        }
        return mCaptures
    }

    /**
     * Returns the user capture files followed by the white page files, all in the list built for
     * user captures.
     */
    fun getEnvironmentFiles(projectId: Long): MutableList<File> {
        val userCaptures = getCaptureFiles(BaseCapture.CaptureType.USER, projectId)
        userCaptures.addAll(getCaptureFiles(BaseCapture.CaptureType.WHITEPAGE, projectId))
        return userCaptures
    }

    private fun getCaptureFiles(type: BaseCapture.CaptureType, projectId: Long): MutableList<File> {
        val files: MutableList<File> = ArrayList()
        val masks: ArrayList<Long> = ArrayList<Long>()

        // Each row adds two files, from columns 0 and 1, and one id from column 2, which the
        // second query uses. Files are neither checked for existence nor de-duplicated.
        captureProvider.loadCapture(type, projectId).use { captures ->
            while (captures.moveToNext()) {
                files.add(File(captures.getString(0)))
                files.add(File(captures.getString(1)))
                masks.add(captures.getLong(2))
            }
        }

        // The second query is skipped when the first returned no rows, so findCaptures never
        // receives an empty id list.
        if (!masks.isEmpty()) {
            captureProvider.findCaptures(type, masks).use { captures ->
                while (captures.moveToNext()) {
                    files.add(File(captures.getString(0)))
                }
            }
        }
        return files
    }

    /**
     * Passed unchanged to saveCaptureWithOptions. This class does not decide what each mode
     * writes.
     */
    enum class CaptureSavingMode {
        CAMERA_PARAMETERS, LINES, ORIGINAL_PHOTO, PHOTO, VERTICALITY
    }

    companion object {
        /**
         * Both directories are asked for from DownloadCache on each access, not stored here.
         */
        val userCaptureDirectory: File
            get() = DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE)

        val userCaptureMaskDirectory: File
            get() = DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE_MASK)
    }
}
