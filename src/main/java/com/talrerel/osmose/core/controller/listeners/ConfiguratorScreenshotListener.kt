package com.talrerel.osmose.core.controller.listeners

import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/** Told of the configurator's screenshots, captures and photo effects. */
interface ConfiguratorScreenshotListener {

    /** A screenshot was saved. */
    fun onScreenshotReady()

    /** A screenshot is to be taken, of the project when [isProjectScreenshot]. */
    fun takeScreenshot(isProjectScreenshot: Boolean)

    /** Shows the photo [effectResult] that an effect made. */
    fun showEffectResult(effectResult: File)

    /** Hides the photo an effect made. */
    fun hideEffectResult()

    /** Enables or disables the capture button. */
    fun setCaptureButtonEnabled(enabled: Boolean)

    /** The capture project [captureProject] was created. */
    fun onCaptureProjectCreated(captureProject: Project)
}
