package app.configurator.launch

import app.analytics.events.ControllerApp
import app.core.client.base.storage.Directories
import app.core.client.base.util.BaseUtils
import com.talrerel.osmose.core.controller.utils.CaptureHelper.ScreenshotResult
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File
import io.reactivex.rxjava3.functions.Function

object ScreenshotFileMapper : Function<ScreenshotResult, File> {
    override fun apply(panel: ScreenshotResult): File {
        // Every screenshot is saved in the project screenshot directory under a generated name.
        val file = try {
            ControllerApp
                .controller()
                .saveImage(panel.pixmap, Directories.of(DirectoryType.PROJECT_SCREENSHOT), BaseUtils.imageFileName(), true)
        } finally {
            // Disposed after saving, so the pixmap must not be used afterwards.
            panel.pixmap.dispose()
        }
        return file
    }
}
