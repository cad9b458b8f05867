/*
 * Builds one ProjectScreenshot for the project and emits it to a Flowable subscriber. The
 * renderer's render type picks how the screenshot is filled, and an unmatched type emits it as
 * constructed. Build failures go to onError, and nothing is emitted once the subscriber has
 * cancelled.
 */
package app.configurator.launch

import app.analytics.events.AppContextHolder
import app.core.client.shared.model.screenshot.ProjectScreenshot
import app.sdk.render.ProjectRenderer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ScreenshotEmitter(val project: Project) : FlowableOnSubscribe<ProjectScreenshot> {
    override fun subscribe(emitter: FlowableEmitter<ProjectScreenshot>) {
        val screenshot: ProjectScreenshot
        try {
            screenshot = ProjectScreenshot()
            val controller: ProjectRenderer = AppContextHolder.renderer()
            // The render type is read anew on each subscription from the renderer held in
            // AppContextHolder.
            when (controller.renderType()) {
                ScreenshotLayers.RenderType.CUSTOMER_PROJECT -> ScreenshotLayers.fillCustomerProject(screenshot, project)
                ScreenshotLayers.RenderType.FURNITURES -> ScreenshotLayers.fill(screenshot, project, false)
                ScreenshotLayers.RenderType.FURNITURE_THEMES -> ScreenshotLayers.fill(screenshot, project, true)
                ScreenshotLayers.RenderType.SIMPLE_TEXT -> {
                    screenshot.isProject = false
                    val overtext = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
                    // An empty overlay string turns the overlay off but is still stored as the
                    // overlay text.
                    screenshot.hasOverlay = !overtext.isEmpty()
                    screenshot.overlayText = overtext
                }
                ScreenshotLayers.RenderType.SHADE_ORIENTED -> ScreenshotLayers.fillShadeOriented(screenshot, project)
                else -> {
                }
            }
        } catch (t: Exception) {
            // Returning here keeps a half-filled screenshot from being emitted after the error.
            emitter.onError(t)
            return
        }
        // Only emit while the subscriber is still listening
        val createEmitter = emitter
        try {
            // When cancelled, neither onNext nor onComplete is called, so the subscriber gets no
            // terminal event from here.
            if (!createEmitter.isCancelled) {
                emitter.onNext(screenshot)
                emitter.onComplete()
            }
        } catch (t: Exception) {
            emitter.onError(t)
        }
    }
}
