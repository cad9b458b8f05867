package app.configurator.launch

import app.analytics.events.ControllerApp
import app.core.client.base.storage.Directories
import app.core.client.base.util.BaseUtils
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File
import n1.b.a.e.n

object ScreenshotFileMapper : n<ScreenshotLayers.ExpandablePanel, File> {
    override fun apply(panel: ScreenshotLayers.ExpandablePanel): File {
        val file: File
        // Project screenshots are saved in the project screenshot directory under a generated
        // name. Others are saved at the path built by fillWithLayers.
        if (panel.request().project.isProjectScreenshot) {
            file = ControllerApp
                .controller()
                .saveImage(panel.pixmap, Directories.of(DirectoryType.PROJECT_SCREENSHOT), BaseUtils.imageFileName(), true)
        } else {
            val p = ScreenshotLayers.fillWithLayers(
                panel.request().project,
                panel.layers,
                panel.sizeOverride,
                panel.format,
                panel.quality,
                panel.background,
                true,
            )
            file = ControllerApp.controller().saveImageAtPath(panel.pixmap, p.first, p.second, true)
        }
        // Disposed after saving on both paths, so the pixmap must not be used afterwards.
        panel.pixmap.dispose()
        return file
    }
}
