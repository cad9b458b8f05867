/** Stand-in for the SDK's renderer interface (app.sdk.render.ProjectRenderer): how the app starts the 3D renderer and reaches its threads. */
package app.sdk.render

import app.configurator.launch.ScreenshotLayers
import io.reactivex.rxjava3.core.Scheduler

/** The 3D renderer as the app drives it. */
interface ProjectRenderer {
    /** Whether [start] has run. */
    fun isStarted(): Boolean

    /** Starts the renderer: the scene is shown in its view from then on. */
    fun start()

    /** The scheduler of the render thread, where scene work runs. */
    fun renderScheduler(): Scheduler

    /** The scheduler of the UI thread. */
    fun uiScheduler(): Scheduler

    /** What the renderer's screenshots show over their picture: here the catalogue's overlay text. */
    fun renderType(): ScreenshotLayers.RenderType = ScreenshotLayers.RenderType.SIMPLE_TEXT
}
