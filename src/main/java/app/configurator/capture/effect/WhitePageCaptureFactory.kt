/*
 * Builds a WhitePageCapture when createCapture is called. Camera data and the environment come
 * from the holder and its draft, while the path and the three layers come from the constructor.
 * The draft's main photo is filed into the user capture cache.
 */
package app.configurator.capture.effect

import app.download.DownloadCache
import app.scene.capture.Capture
import app.scene.capture.Vector3
import app.scene.capture.WhitePageCapture
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File

internal class WhitePageCaptureFactory<T : WhitePageCapture>(
    val holder: WhitePageEditor,
    val path: String,
    val firstLayer: Vector3,
    val secondLayer: Vector3,
    val thirdLayer: Vector3,
) : WhitePageCapture.Factory {
    override fun createCapture(fileName: String): Capture {
        val capture = WhitePageCapture()
        capture.path = path
        // The draft must be set before createCapture runs, or the first !! throws.
        capture.gravity = holder.draft!!.gravity()
        capture.gyroscope = holder.draft!!.gyroscope()
        capture.firstLayer = firstLayer
        capture.secondLayer = secondLayer
        capture.thirdLayer = thirdLayer
        capture.environment = holder.currentEnvironment()
        capture.maxCameraResolution = holder.draft!!.maxCameraResolution()
        capture.focalLength = holder.draft!!.focalLength()
        capture.sensorSize = holder.draft!!.sensorSize()
        // The target is a file named fileName in the USER_CAPTURE cache directory, and the
        // returned path is stored as photoPath.
        capture.photoPath = Model.files().updateUniqueFile(
            null,
            holder.draft!!.mainPhoto(),
            File(
                DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE),
                fileName,
            ).absolutePath,
        )
        return capture
    }
}
