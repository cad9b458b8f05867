/**
 * Stand-in for the device's camera and motion sensors, which the white page photo is taken with:
 * it gives the frame that a test or a ./start step hands it, with the readings taken with it.
 */
package app.camera

import app.scene.capture.Vector3
import com.badlogic.gdx.math.Vector2
import java.io.File

/** The camera. */
object WhitePageCamera {

    /**
     * A frame: its [photo], the [gravity] and [gyroscope] readings when it was taken, and the
     * camera's [focalLength] (mm), [sensorSize] (mm) and [maxResolution] (px).
     */
    class Frame(
        val photo: File,
        val gravity: Vector3,
        val gyroscope: Vector3,
        val focalLength: Float,
        val sensorSize: Vector2,
        val maxResolution: Vector2,
    )

    /** The frame the camera shows now, handed by a test or a ./start step; null before. */
    @Volatile
    var frame: Frame? = null
        set(value) {
            field = value
            preview?.invoke(value)
        }

    /** Told of each frame the camera shows, while a screen previews it (null: none does). */
    var preview: ((Frame?) -> Unit)? = null

    /** Takes a photo: the frame shown now, or null when the camera shows none. */
    @JvmStatic
    fun takePhoto(): Frame? = frame
}
