package com.talrerel.osmose.core.controller.utils

import app.configuration.chooser.ConfiguratorScreenshotImpl
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** What the configurator's screenshots are made of: their types and their results. */
object CaptureHelper {

    /** What a screenshot is taken for. */
    enum class ScreenshotType {
        /** A picture of the scene, for the catalogue's products. */
        SCREENSHOT,

        /** A picture of the project, added to its captures. */
        PROJECT_SCREENSHOT,

        /** A picture taken by a running script, for the product shown. */
        AUTOMATIC_SCREENSHOT;

        /** Whether the picture goes to the project's captures. */
        fun isProjectScreenshot(): Boolean = this == PROJECT_SCREENSHOT

        /** Whether the picture is taken by a script rather than the user. */
        fun isAutomatic(): Boolean = this == AUTOMATIC_SCREENSHOT
    }

    /**
     * The [pixmap] the renderer captured, with the request it answers and what the picture shows
     * (filled by the configurator before it is saved).
     */
    class ScreenshotResult(val pixmap: Pixmap) {
        /** The request this picture answers. */
        var request: ConfiguratorScreenshotImpl.ScreenshotRequest? = null

        /** The configuration shown, for automatic screenshots. */
        var configuration: Configuration? = null

        /** The script's current item, for automatic screenshots. */
        var item: Any? = null

        /** The picture's title: the running script's name, or null. */
        var title: String? = null

        /** The picture's subtitle, or null. */
        var subtitle: String? = null

        /** The picture's description, or null. */
        var description: String? = null
    }
}
