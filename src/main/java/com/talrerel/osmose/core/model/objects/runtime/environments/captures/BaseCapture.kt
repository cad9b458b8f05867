package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.badlogic.gdx.math.Vector3
import java.io.Serializable
import java.util.Date

/**
 * A picture of a project's environment that the 3D scene is placed on: a user photo or a white
 * page picture, with the camera the scene is seen from, the lines drawn on it and its mask.
 */
abstract class BaseCapture protected constructor(
    private val type: CaptureType,
    id: Long,
    private var updateTime: Date?,
) : Serializable {
    private var id: Long = id

    /** Path of the picture as edited, or null. */
    var photo: String? = null

    /** Path of the picture as taken, or null. */
    var originalPhoto: String? = null

    /** The lines drawn on the picture, as text, or null when there are none. */
    var lines: String? = null

    private var fov = 0f
    private var cameraPosition = Vector3()
    private var cameraDirection = Vector3()
    private var cameraUp = Vector3()
    private var originalCameraPosition = Vector3()
    private var originalCameraDirection = Vector3()
    private var originalCameraUp = Vector3()
    private var mask = CaptureMask()

    /** A capture of [type] that is not stored yet. */
    protected constructor(type: CaptureType) : this(type, -1L, null)

    /** Id of the stored capture, -1 while it is not stored. */
    fun id(): Long = id

    /** Sets the id of the stored capture. */
    fun setId(id: Long) {
        this.id = id
    }

    /** Kind of the capture. */
    fun type(): CaptureType = type

    /** When the capture was last saved, or null. */
    fun updateTime(): Date? = updateTime

    /** Field of view of the camera, in degrees. */
    fun fov(): Float = fov

    /** Sets the field of view of the camera. */
    fun setFov(fov: Float) {
        this.fov = fov
    }

    /** Position of the camera. */
    fun cameraPosition(): Vector3 = cameraPosition

    /** Sets the position of the camera. */
    fun setCameraPosition(position: Vector3) {
        cameraPosition = position
    }

    /** Direction the camera looks in. */
    fun cameraDirection(): Vector3 = cameraDirection

    /** Sets the direction the camera looks in. */
    fun setCameraDirection(direction: Vector3) {
        cameraDirection = direction
    }

    /** Up vector of the camera. */
    fun cameraUp(): Vector3 = cameraUp

    /** Sets the up vector of the camera. */
    fun setCameraUp(up: Vector3) {
        cameraUp = up
    }

    /** Position of the camera when the picture was taken. */
    fun originalCameraPosition(): Vector3 = originalCameraPosition

    /** Sets the position of the camera when the picture was taken. */
    fun setOriginalCameraPosition(position: Vector3) {
        originalCameraPosition = position
    }

    /** Direction of the camera when the picture was taken. */
    fun originalCameraDirection(): Vector3 = originalCameraDirection

    /** Sets the direction of the camera when the picture was taken. */
    fun setOriginalCameraDirection(direction: Vector3) {
        originalCameraDirection = direction
    }

    /** Up vector of the camera when the picture was taken. */
    fun originalCameraUp(): Vector3 = originalCameraUp

    /** Sets the up vector of the camera when the picture was taken. */
    fun setOriginalCameraUp(up: Vector3) {
        originalCameraUp = up
    }

    /** The mask drawn over the picture. */
    fun mask(): CaptureMask = mask

    /**
     * A copy of the capture, with copies of its vectors and mask, so that changing one does not
     * change the other.
     */
    abstract fun copy(): BaseCapture

    /** Copies every field of this capture into [target]. */
    protected fun copyInto(target: BaseCapture) {
        target.photo = photo
        target.originalPhoto = originalPhoto
        target.lines = lines
        target.fov = fov
        target.cameraPosition = Vector3(cameraPosition)
        target.cameraDirection = Vector3(cameraDirection)
        target.cameraUp = Vector3(cameraUp)
        target.originalCameraPosition = Vector3(originalCameraPosition)
        target.originalCameraDirection = Vector3(originalCameraDirection)
        target.originalCameraUp = Vector3(originalCameraUp)
        target.mask = mask.copy()
    }

    /** The 3D mode that shows a project on this capture: a still user photo or a white page picture. */
    fun associated3dMode(): Mode3d = if (type == CaptureType.WHITEPAGE) Mode3d.FREEZE_WHITE_PAGE else Mode3d.FREEZE

    /** Kinds of captures, each stored in its own table. */
    enum class CaptureType {
        /** A photo the user took. */
        USER,

        /** A picture of a white page, used to measure the room. */
        WHITEPAGE,
    }

    companion object {
        /** The path of the corrected photo of the photo at [photoPath]: beside it, "_corrected" added to its name. */
        @JvmStatic
        fun correctedCapturePath(photoPath: String?): String = derivedPath(photoPath, "_corrected")

        /** The path of a photo tool's result not saved yet, for the photo at [photoPath]: in the temporary directory. */
        @JvmStatic
        fun temporaryCapturePath(photoPath: String?): String =
            File(Model.files().directoryFor(DirectoryType.TEMP), File(derivedPath(photoPath, "_temporary")).name).absolutePath

        private fun derivedPath(photoPath: String?, suffix: String): String {
            val photo = File(photoPath ?: File(Model.files().directoryFor(DirectoryType.TEMP), "capture.png").path)
            return File(photo.parentFile, photo.nameWithoutExtension + suffix + ".png").absolutePath
        }
    }
}
