package app.configurator.capture.effect

import app.configuration.chooser.AppContext
import app.configuration.chooser.ConfiguratorDispatcher
import app.download.DownloadCache
import app.natives.NativeLibrary
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File
import java.io.Serializable

/**
 * Common ground for Photo Tools.
 */
abstract class CaptureEffectBase : CaptureEditorBase() {
    var capture: BaseCapture? = null

    protected var resetCapture: Boolean = false
    private var temporaryFile: File? = null

    /* Instance restore */
    @Suppress("unchecked_cast")
    open fun restoreState(savedInstanceState: Map<Enum<*>, Serializable>?) {
        if (savedInstanceState != null) {
            (savedInstanceState[getTempFileKey()] as String?)?.let { File(it) }
            temporaryFile =
                (savedInstanceState[getTempFileKey()] as String?)?.let { File(it) }
            // Cast to non-null Boolean, so a restored map must contain ERASER_RESET_CAPTURE or
            // this throws.
            resetCapture = savedInstanceState[ConfiguratorDispatcher.SavedStateKeys.ERASER_RESET_CAPTURE] as Boolean
            capture = savedInstanceState[getCaptureKey()] as BaseCapture?
        }
    }

    fun save(appContext: AppContext) {
        capture?.let { photo ->
            if (resetCapture || temporaryFile?.exists() == true) {
                // A reset passes no source path. Otherwise the temporary file is handed over and
                // the field is nulled, so clearState below won't delete it.
                val temporaryFilePath =
                    if (resetCapture) null else temporaryFile?.absolutePath.also {
                        temporaryFile = null
                    }
                // The target comes from originalPhoto when known, so it does not follow an earlier
                // corrected result.
                val targetPhotoPath =
                    photo.originalPhoto ?: resolveCurrentFile()?.absolutePath
                photo.photo = Model.files()
                    .updateUniqueFile(
                        photo.photo,
                        temporaryFilePath,
                        BaseCapture.correctedCapturePath(targetPhotoPath),
                    )
                appContext.scene.updateCapture(photo)
            }
            // Runs whenever a capture exists, even if nothing was written.
            resetEffect()
        }
        // The engine is given the saved photo before the state, which resolveCurrentFile reads,
        // is cleared.
        applyEraser(appContext)
        clearState()
    }

    /**
     * Resolves the file currently holding the capture image.
     * @return Resolved file.
     */
    protected fun resolveCurrentFile(): File? = when {
        resetCapture -> DownloadCache.existingFile(capture?.originalPhoto)
        temporaryFile?.exists() == true -> temporaryFile
        capture?.photo != null -> DownloadCache.existingFile(capture!!.photo)
        capture?.originalPhoto != null -> DownloadCache.existingFile(capture!!.originalPhoto)
        else -> null
    }

    /**
     * @return Image captures state key.
     */
    abstract fun getCaptureKey(): ConfiguratorDispatcher.SavedStateKeys

    /**
     * @return Temporary file key.
     */
    abstract fun getTempFileKey(): ConfiguratorDispatcher.SavedStateKeys

    /**
     * @return The current [Mode3d] linked with this effect.
     */
    abstract fun getLinked3DMode(): Mode3d

    /**
     * Called once the capture has been saved.
     */
    protected abstract fun resetEffect()

    abstract fun process(
        inputImageFile: String?,
        processedImageFile: String,
        capture: BaseCapture,
    ): Boolean

    /* Native effect processing */
    open fun notifyResultChange() = controllerOp {
        val appContext: AppContext = this
        /* Notify the client that it can apply the current eraser result. */
        if (appContext.scene.mode3d == getLinked3DMode()) {
            applyEraser(appContext)
        }
    }

    /* Cleanup */

    open fun cancel() {
        val photo = capture
        clearState()
        // The engine shows the capture's photo again rather than the result just deleted.
        controllerOp {
            if (scene.mode3d == getLinked3DMode()) {
                engine.setEraserImage(photo?.let { DownloadCache.existingFile(it.photo ?: it.originalPhoto) })
            }
        }
        // Detaches the controller only after the temporary file has been removed.
        controller = null
    }

    enum class ProcessingMode {
        NATIVE_PROCESSING,
    }

    fun clearState() {
        capture = null
        if (temporaryFile != null) {
            temporaryFile!!.delete()
            temporaryFile = null
        }
        resetCapture = false
    }

    /**
     * Process the capture image in order for it to be ready for the application of the eraser.
     */
    fun startProcessing() = controllerOp {
        val loEditor: AppContext = this
        resolveCurrentFile()?.absolutePath?.let { absolutePath ->
            val target =
                BaseCapture.temporaryCapturePath(capture?.originalPhoto ?: absolutePath)
            // A visible progress indicator means a task is already running, so this avoids
            // starting a second one. Without the native library there is nothing to run.
            if (loEditor.progress.isShowing() || !NativeLibrary.isLoaded()) {
                return@controllerOp
            }
            loEditor.progress.show(false)
            // The result goes to the temporary file, which save then makes the corrected photo.
            temporaryFile = File(target)
            loEditor.subscriptions.add(
                ProcessingMode.NATIVE_PROCESSING,
                NativeProcessingTask(this@CaptureEffectBase, loEditor, absolutePath, target)
            )
        }
    }

    /**
     * Finally set the eraser on the 3D engine.
     */
    fun applyEraser(appContext: AppContext) {
        if (appContext.scene.mode3d === Mode3d.ERASER) {
            appContext.engine.setEraserImage(resolveCurrentFile())
        }
    }
}
