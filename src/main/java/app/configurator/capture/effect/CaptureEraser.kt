package app.configurator.capture.effect

import app.configuration.chooser.ConfiguratorDispatcher
import android.graphics.BitmapFactory
import app.natives.NativeLibrary
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File

/**
 * The eraser photo tool: erases from a capture's photo what its mask covers (a piece of furniture
 * of the room), through the native image library, in the ERASER 3D mode.
 */
class CaptureEraser : CaptureEffectBase() {

    override fun getCaptureKey(): ConfiguratorDispatcher.SavedStateKeys = ConfiguratorDispatcher.SavedStateKeys.ERASER_CAPTURE

    override fun getTempFileKey(): ConfiguratorDispatcher.SavedStateKeys = ConfiguratorDispatcher.SavedStateKeys.ERASER_TEMP_FILE

    override fun getLinked3DMode(): Mode3d = Mode3d.ERASER

    /** The mask is kept with the saved capture: nothing is left to reset. */
    override fun resetEffect() = Unit

    /**
     * Writes to [processedImageFile] the photo [inputImageFile] with what the mask of [capture]
     * covers erased; false without a photo or a mask drawn.
     */
    override fun process(inputImageFile: String?, processedImageFile: String, capture: BaseCapture): Boolean {
        val mask = capture.mask().maskAsImage ?: capture.mask().maskFile?.let { File(it).inputStream().use(BitmapFactory::decodeStream) }
        return inputImageFile != null && mask != null && NativeLibrary.erase(inputImageFile, mask, processedImageFile)
    }
}
