package app.configurator.capture.effect

import app.analytics.events.AppContextHolder.AnalyticsTracker
import app.camera.WhitePageCamera
import app.configurator.launch.ConfiguratorLauncher
import app.configurator.parts.DialogManager
import app.download.DownloadCache
import app.natives.NativeLibrary
import app.project.state.ProjectState
import app.scene.capture.Vector3
import com.badlogic.gdx.math.Vector2
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.LensInfo
import core.controller.listeners.events.RatingEvent
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import app.scene.capture.WhitePageCapture as SceneWhitePage
import com.badlogic.gdx.math.Vector3 as GdxVector3
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture as ProjectWhitePage

/**
 * The white page photo tool: the camera's [draft] of the photo, with its sensors' readings, which
 * [WhitePageCaptureFactory] turns into the white page capture of the project shown. It runs the
 * tool's steps: the camera ([openCamera]), the shutter ([shoot]), the edition ([retake],
 * [finalizeCapture]) and [cancel].
 */
class WhitePageEditor : CaptureEditorBase() {

    /** The camera's draft of the photo, or null before one is taken. */
    var draft: Draft? = null
        private set

    /** The corners of the white page found on the draft's photo (x, y in pixels), or null. */
    private var page: FloatArray? = null

    /** Takes the camera's photo as the draft; false when the camera gave none. */
    fun takePhoto(): Boolean {
        draft = WhitePageCamera.takePhoto()?.let(::Draft)
        return draft != null
    }

    /** The environment of the project shown, or null when no configurator is attached. */
    fun currentEnvironment(): EnvironmentManager? = controllerOp { session.projectState.project.environment() }

    /** "New photo": the project shown goes into the white page camera. */
    fun openCamera() {
        AnalyticsTracker.get().trackEvent(RatingEvent.WHITEPAGE_OPEN_CAMERA)
        ConfiguratorLauncher.displayWhitePagePhotoTaking()
    }

    /**
     * The shutter: the white page is searched on the camera's photo; found, the edition shows
     * (WHITEPAGE_EDITOR) while the photo is saved in the project's draft, under the waiting dialog,
     * then shows the saved photo. No photo, or no page on it, shows its error in the camera.
     */
    fun shoot() = controllerOp {
        AnalyticsTracker.get().trackEvent(RatingEvent.WHITEPAGE_TAKE_PHOTO)
        page = if (takePhoto()) NativeLibrary.detectWhitePage(draft!!.mainPhoto()) else null
        val frame = draft?.frame
        when {
            frame == null -> showError(Model.instance().text(Strings.ERROR_CAPTURE_CREATION), null)
            page == null -> showError(Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION), null)
            else -> {
                apply3dMode(Mode3d.WHITEPAGE_EDITOR)
                dialogs.displayWhitepagePhotoDialog()
                Schedulers.io().scheduleDirect {
                    val saved = File(Model.files().fileFor(DirectoryType.TEMP, "whitepage_${System.currentTimeMillis()}.${frame.photo.extension}"))
                    Model.files().copyFile(frame.photo.path, saved.path)
                    runOnUi {
                        draft = Draft(frame, saved)
                        session.projectState.project.environment().whitePageDraft().photo = saved
                        dialogs.closeDialog(DialogManager.DialogType.WHITE_PAGE_PHOTO)
                        ui.onEffectResultChanged(saved)
                    }
                }
            }
        }
    }

    /** Drops the photo taken: back to the camera. */
    fun retake() = controllerOp {
        draft = null
        apply3dMode(Mode3d.WHITEPAGE_CAMERA)
    }

    /**
     * Makes the white page capture of the draft (its photo moved into the user captures, the
     * camera's readings as [WhitePageCaptureFactory] reads them), which the project shown keeps as
     * its environment: the product shows over the photo (the capture's mode, FREEZE_WHITE_PAGE).
     */
    fun finalizeCapture() = controllerOp {
        val corners = page ?: return@controllerOp
        AnalyticsTracker.get().trackEvent(RatingEvent.WHITEPAGE_VALIDATE)
        val layer = { i: Int -> Vector3(corners[2 * i], corners[2 * i + 1], 0f) }
        val made = WhitePageCaptureFactory<SceneWhitePage>(this@WhitePageEditor, DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE).path, layer(0), layer(1), layer(2))
            .createCapture("whitepage_${System.currentTimeMillis()}.${File(draft!!.mainPhoto()).extension}") as SceneWhitePage
        val capture = ProjectWhitePage(-1L, null).apply {
            photo = made.photoPath
            originalPhoto = made.photoPath
            setGravity(made.gravity?.let { GdxVector3(it.x, it.y, it.z) })
            setGyroscope(made.gyroscope?.let { GdxVector3(it.x, it.y, it.z) })
            setCameraInfo(LensInfo(made.focalLength.toDouble(), made.sensorSize!!.y.toDouble()), made.sensorSize!!, made.maxCameraResolution!!)
            setDetectedPage(corners.joinToString(","))
        }
        draft = null
        page = null
        loadState(ProjectState().also {
            it.loadMode = ProjectState.LoadMode.UPDATE_CAPTURE
            it.isNew = session.projectState.isNew
            it.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
            it.project.environment().whitePageCaptures().set(capture)
        })
        session.projectState.project.setUserModified(true)
    }

    /** Leaves the white page tool: back to the 3D viewer. */
    fun cancel() = controllerOp {
        AnalyticsTracker.get().trackEvent(RatingEvent.WHITEPAGE_CANCEL)
        draft = null
        apply3dMode(Mode3d.VIEWER)
    }

    /** A photo the camera took ([frame]), with the readings taken with it, its [photo] kept apart once saved. */
    class Draft(internal val frame: WhitePageCamera.Frame, private val photo: File = frame.photo) {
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
        fun mainPhoto(): String = photo.absolutePath
    }
}
