package app.configurator.toolbox.target

import app.configurator.parts.DialogManager
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import java.io.File

/* Defines the main UI contract of the configurator. */
interface ConfiguratorUI {
    /** The toolbox currently displayed. */
    fun currentToolbox(): Toolbox

    /** The current point of information, if any. */
    fun currentPoii(): PointOfInformation?

    /** Defines if several elements can be selected at once. */
    val isMultiselectionEnabled: Boolean

    /** Whether the 3D view is paused. */
    var is3dPaused: Boolean

    /** The user has selected another state among the bookmarks. */
    fun onBookmarkStateChanged(furnitureIds: List<Long>)

    /** Called before a new state is loaded. */
    fun beforeNewStateLoad()

    /** A user picks a shade category. */
    fun onBannerShadeCategorySelected(selectedCategory: ShadeCategory)

    /**
     * @param configurableTarget which is focused
     */
    fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>)

    /**
     * User selects a point of info.
     *
     * @param poi that has been selected
     */
    fun onPointOfInformationSelected(poi: PointOfInformation?)

    /**
     * User selects a point of configuration. From 2D or 3D view.
     *
     * @param configPoint point of configuration that has been selected
     * @param isFrom3d if user selects this point from 3D view or 2D view
     */
    fun onPointOfConfigurationSelected(
        configPoint: POISelector.ConfigPointData,
        isFrom3d: Boolean
    )

    /**
     * The user has picked another view among the available ones.
     *
     * @param configurationView that has been selected
     */
    fun onConfigurationViewSelected(configurationView: ConfigurationViewItem)

    /**
     * An effect result file has changed.
     *
     * @param file that has been created
     */
    fun onEffectResultChanged(file: File?)

    /** Opens a dialog of the given type. */
    fun openDialog(dialogType: DialogManager.DialogType)

    /**
     * Closes the current displayed dialog.
     * @param dialogType only closes dialog if it matches
     */
    fun closeDialog(dialogType: DialogManager.DialogType)

    /** Should be called when the tutorial has to open. */
    fun userTutorialShouldOpen()

    /** Should be called when the tutorial has to close. */
    fun userTutorialShouldClose()

    /**
     * @param display whether the button display is forced
     */
    fun forceButtonDisplay(display: Boolean)

    /** Identifiers for available toolboxes in the configurator. */
    enum class Toolbox(
        var closeOnFurnitureChange: Boolean = false,
        var closeOnInternalEmptyClic: Boolean = true,
        var isFullscreen: Boolean = false
    ) {
        // Defaults are false, true and false: close on furniture change, close on internal empty
        // click, fullscreen. RALRALIX_TOOLS keeps all three defaults. The properties are var
        // and each entry is a single shared instance, so changing a flag at runtime affects every
        // place that reads it. Every fullscreen toolbox except SHADE_CATEGORY_CHOOSER ignores
        // internal empty clicks. CATALOG, CATALOG_REPLACE and PROJECT_EDITION stay open when the
        // furniture changes. NO_TOOLBOX also ignores empty clicks, so an empty click never tries
        // to close when nothing is shown.
        NO_TOOLBOX(closeOnInternalEmptyClic = false),
        CATALOG(closeOnInternalEmptyClic = false, isFullscreen = true),
        CATALOG_REPLACE(closeOnInternalEmptyClic = false, isFullscreen = true),
        CONFIGURATION(closeOnFurnitureChange = true),
        DATASHEET(closeOnFurnitureChange = true, closeOnInternalEmptyClic = false, isFullscreen = true),
        POII(closeOnFurnitureChange = true),
        PROJECT_EDITION(closeOnInternalEmptyClic = false, isFullscreen = true),
        RECAP_CART(closeOnFurnitureChange = true, closeOnInternalEmptyClic = false, isFullscreen = true),
        RECAP_DIRECT_SEND(closeOnFurnitureChange = true, closeOnInternalEmptyClic = false, isFullscreen = true),
        RECAP_ONLY(closeOnFurnitureChange = true, closeOnInternalEmptyClic = false, isFullscreen = true),
        SETTINGS(closeOnFurnitureChange = true, closeOnInternalEmptyClic = false),
        RALRALIX_TOOLS,
        SHADE_CATEGORY_CHOOSER(closeOnFurnitureChange = true, isFullscreen = true)
    }

    /**
     * Closes the configurator top view.
     * @param toIgnore toolboxes to ignore
     * @return true if something has been closed
     */
    fun closeConfiguratorTopView(vararg toIgnore: Toolbox): Boolean

    /** Ensures the toolbox is displayed. */
    fun displayToolbox(toolbox: Toolbox)
}
