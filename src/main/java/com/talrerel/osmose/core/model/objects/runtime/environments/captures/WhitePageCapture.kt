package com.talrerel.osmose.core.model.objects.runtime.environments.captures

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import java.util.Date

/**
 * A picture of a white page laid in the room, with what the camera and the device's sensors knew
 * when it was taken.
 */
class WhitePageCapture(id: Long, updateTime: Date?) : BaseCapture(CaptureType.WHITEPAGE, id, updateTime) {
    private var detectedPage: String? = null
    private var lensInfo: LensInfo? = null
    private var sensorSize: Vector2? = null
    private var maxCameraResolution: Vector2? = null
    private var gravity: Vector3? = null
    private var gyroscope: Vector3? = null

    /** The page found on the picture, as text, or null. */
    fun detectedPage(): String? = detectedPage

    /** Sets the page found on the picture. */
    fun setDetectedPage(detectedPage: String?) {
        this.detectedPage = detectedPage
    }

    /** The lens of the camera, or null when unknown. */
    fun lensInfo(): LensInfo? = lensInfo

    /** Size of the camera's sensor, or null when unknown. */
    fun sensorSize(): Vector2? = sensorSize

    /** Largest resolution of the camera, or null when unknown. */
    fun maxCameraResolution(): Vector2? = maxCameraResolution

    /** Sets the lens, the sensor size and the largest resolution of the camera. */
    fun setCameraInfo(lensInfo: LensInfo, sensorSize: Vector2, maxCameraResolution: Vector2) {
        this.lensInfo = lensInfo
        this.sensorSize = sensorSize
        this.maxCameraResolution = maxCameraResolution
    }

    /** Gravity measured when the picture was taken, or null. */
    fun gravity(): Vector3? = gravity

    /** Sets the gravity measured when the picture was taken. */
    fun setGravity(gravity: Vector3?) {
        this.gravity = gravity
    }

    /** Rotation rate measured when the picture was taken, or null. */
    fun gyroscope(): Vector3? = gyroscope

    /** Sets the rotation rate measured when the picture was taken. */
    fun setGyroscope(gyroscope: Vector3?) {
        this.gyroscope = gyroscope
    }

    override fun copy(): WhitePageCapture = WhitePageCapture(id(), updateTime()).also {
        copyInto(it)
        it.detectedPage = detectedPage
        it.lensInfo = lensInfo
        it.sensorSize = sensorSize?.let(::Vector2)
        it.maxCameraResolution = maxCameraResolution?.let(::Vector2)
        it.gravity = gravity?.let(::Vector3)
        it.gyroscope = gyroscope?.let(::Vector3)
    }
}
