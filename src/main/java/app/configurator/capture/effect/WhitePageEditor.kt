package app.configurator.capture.effect

import app.camera.WhitePageCamera
import app.scene.capture.Vector3
import com.badlogic.gdx.math.Vector2
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager

/**
 * The white page photo tool: the camera's [draft] of the photo, with its sensors' readings, which
 * [WhitePageCaptureFactory] turns into the white page capture of the project shown.
 */
class WhitePageEditor : CaptureEditorBase() {

    /** The camera's draft of the photo, or null before one is taken. */
    var draft: Draft? = null
        private set

    /** Takes the camera's photo as the draft; false when the camera gave none. */
    fun takePhoto(): Boolean {
        draft = WhitePageCamera.takePhoto()?.let(::Draft)
        return draft != null
    }

    /** The environment of the project shown, or null when no configurator is attached. */
    fun currentEnvironment(): EnvironmentManager? = controllerOp { session.projectState.project.environment() }

    /** A photo the camera took, with the readings taken with it. */
    class Draft(private val frame: WhitePageCamera.Frame) {
        /** The gravity when the photo was taken. */
        fun gravity(): Vector3 = frame.gravity

        /** The phone's rotation when the photo was taken. */
        fun gyroscope(): Vector3 = frame.gyroscope

        /** The camera's largest resolution, in pixels. */
        fun maxCameraResolution(): Vector2 = frame.maxResolution

        /** The lens' focal length, in millimetres. */
        fun focalLength(): Float = frame.focalLength

        /** The sensor's size, in millimetres. */
        fun sensorSize(): Vector2 = frame.sensorSize

        /** The path of the photo. */
        fun mainPhoto(): String = frame.photo.absolutePath
    }
}
