/**
 * Stand-in for the scene engine's capture model (app.scene.capture): the pictures the 3D scene is
 * placed on, as the engine reads them. Fields only; the engine's use of them is not rebuilt.
 */
package app.scene.capture

import com.badlogic.gdx.math.Vector2

/** A picture the scene is placed on: its [path], the [photoPath] of its photo and its [environment]. */
open class Capture {
    /** Where the capture is kept. */
    var path: String? = null

    /** The path of the capture's photo. */
    var photoPath: String? = null

    /** The environment (the project's) the capture belongs to. */
    var environment: Any? = null
}

/** A vector of the engine's captures. */
data class Vector3(val x: Float, val y: Float, val z: Float)

/**
 * A white page photo: the phone's gravity and rotation when it was taken, the page's three layers
 * found in it, and the camera's lens and sensor.
 */
class WhitePageCapture : Capture() {
    var gravity: Vector3? = null
    var gyroscope: Vector3? = null
    var firstLayer: Vector3? = null
    var secondLayer: Vector3? = null
    var thirdLayer: Vector3? = null
    var maxCameraResolution: Vector2? = null
    var focalLength: Float = 0f
    var sensorSize: Vector2? = null

    /** Makes the white page capture of a photo, stored under a file name. */
    fun interface Factory {
        /** The capture, its photo stored as [fileName]. */
        fun createCapture(fileName: String): Capture
    }
}
