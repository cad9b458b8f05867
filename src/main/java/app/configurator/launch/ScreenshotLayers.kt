package app.configurator.launch

import app.core.client.shared.model.screenshot.ProjectScreenshot
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Fills a [ProjectScreenshot] with what the renderer's [RenderType] shows over the picture: one
 * line (a layer) per product, theme or shade of the project.
 */
object ScreenshotLayers {

    /** What a screenshot shows over its picture. */
    enum class RenderType {
        /** The customer's project, named. */
        CUSTOMER_PROJECT,

        /** The name of each product. */
        FURNITURES,

        /** The name of each product with its theme's. */
        FURNITURE_THEMES,

        /** The catalogue's overlay text only. */
        SIMPLE_TEXT,

        /** The names of the shades applied. */
        SHADE_ORIENTED,
    }

    /** A picture of the project, with the project's name over it when it has one. */
    fun fillCustomerProject(screenshot: ProjectScreenshot, project: Project) {
        screenshot.isProject = true
        setLayers(screenshot, listOf(project.name()))
    }

    /** One layer per product of [project]: its name, and its theme's when [withThemes]. */
    fun fill(screenshot: ProjectScreenshot, project: Project, withThemes: Boolean) {
        screenshot.isProject = false
        setLayers(screenshot, project.basicConfigurations().map { configuration ->
            val name = configuration.name().orEmpty()
            val theme = if (withThemes) configuration.themeInstance().theme()?.name() else null
            if (theme != null) "$name - $theme" else name
        })
    }

    /** One layer per shade applied in [project], each named once. */
    fun fillShadeOriented(screenshot: ProjectScreenshot, project: Project) {
        screenshot.isProject = false
        setLayers(screenshot, project.basicConfigurations().flatMap { it.shades().values }.map { it.name() }.distinct())
    }

    /** Writes the non-empty [layers] as the overlay, one per line; no overlay when there is none. */
    private fun setLayers(screenshot: ProjectScreenshot, layers: List<String>) {
        screenshot.overlayText = layers.filter { it.isNotEmpty() }.joinToString("\n")
        screenshot.hasOverlay = screenshot.overlayText.isNotEmpty()
    }
}
