package com.talrerel.osmose.core.model.configuration

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * Application-wide settings of the model, set once by the application at start-up.
 */
object ModelConfiguration {
    /** When true, a zone that applies its shade everywhere offers the chooser's "apply everywhere" toggle. */
    @JvmStatic
    var isApplyEverywhereShadeToggleEnabled: Boolean = true

    /** When true, the themes chooser offers its search. */
    @JvmStatic
    var isThemeSearchEnabled: Boolean = false

    /** When true, the accessories chooser heads each location's items with the location's name. */
    @JvmStatic
    var areAccessorySectionsEnabled: Boolean = true

    /** When true, the themes and shades without a price are left out of the chooser (rooms excepted). */
    @JvmStatic
    var isThemeWithoutPriceHidden: Boolean = false

    /** When true, the shades chooser heads each shade category's items with the category's name. */
    @JvmStatic
    var isShadeSpringboardEnabled: Boolean = false

    /**
     * When true, categories that have nothing below them (no furniture, no capture, in them or in
     * their children) are not listed.
     */
    @JvmStatic
    var areEmptyCategoriesHidden: Boolean = false

    /**
     * When true, an accessory loaded on a location may be matched approximately with the
     * accessories it replaces.
     */
    @JvmStatic
    var isApproximativeAccessoryMatchingEnabled: Boolean = false

    /**
     * When true, the application runs as the screenshot generator, which counts as a modeler
     * application.
     */
    @JvmStatic
    var isScreenshotGenerator: Boolean = false

    /** When true, the configurator offers the next and previous products of the shown product's category. */
    @JvmStatic
    var isConfiguratorNavigationEnabled: Boolean = true

    /** When true, the configurator offers the themes button for furniture that shows themes. */
    @JvmStatic
    var isThemeButtonEnabled: Boolean = true

    /** When true, several products of a project may be selected at once in the configurator. */
    @JvmStatic
    var isMultiSelectionEnabled: Boolean = true

    /** When true, a selected product of a collection may be replaced by another of its collection. */
    @JvmStatic
    var isConfiguratorFurnitureReplaceEnabled: Boolean = true

    /** When true, the last product of a project may be removed from the configurator. */
    @JvmStatic
    var isLastFurnitureDeletionEnabled: Boolean = false

    /** When true, accessories and shades are configured from two separate buttons. */
    @JvmStatic
    var isConfiguratorInAppSeparatedConfigEnabled: Boolean = false

    /** When true, the configurator's price opens the price details. */
    @JvmStatic
    var isConfiguratorPriceDetailsPopupEnabled: Boolean = false

    /** When true, the configurator shows the album beside the 3D view. */
    @JvmStatic
    var isConfiguratorAlbumEnabled: Boolean = true

    /**
     * When true, the configurator's screenshots are pictures the renderer takes of its scene;
     * otherwise the renderer is only told that a screenshot is due.
     */
    @JvmStatic
    var areInternalScreenshotsEnabled: Boolean = true

    /** When true, the configurator offers the direct send button. */
    @JvmStatic
    var isDirectSendEnabled: Boolean = false

    /** When true, the direct send skips the recap. */
    @JvmStatic
    var isDirectSendWithoutRecapEnabled: Boolean = false

    /** When true, closing the configurator on a changed single-product project asks to save it. */
    @JvmStatic
    var isProjectSavingPromptSingleProductEnabled: Boolean = false

    /** When true, closing the configurator asks an engaged user to rate the application. */
    @JvmStatic
    var isRatingPopUpWhenEngagedEnabled: Boolean = true

    /** The address of the shop's web cart page, which the recap's buy button opens; null or blank for none. */
    @JvmStatic
    var buyUrl: String? = null

    /** The origin named in the web cart's products, for the shop's analytics; null or blank for none. */
    @JvmStatic
    var externalAnalyticsOrigin: String? = null

    /** The text of [key], its first letter upper-cased, followed by a colon: "Quantity:". */
    @JvmStatic
    fun capitalizedWithColon(key: Strings): String =
        Model.instance().text(key).replaceFirstChar { it.uppercaseChar() } + ":"

    /** When true, a change of the configuration closes the configuration toolboxes. */
    @JvmStatic
    var isToolboxClosedOnConfigurationEvent: Boolean = false

    /** How long the configurator's toolboxes take to slide in or out, in ms. */
    @JvmStatic
    var configuratorToolboxAnimDuration: Long = 300L

    /** When true, the configurator's top banner recaps the selected product. */
    @JvmStatic
    var isConfiguratorBannerRecapEnabled: Boolean = true

    /** When true, the configurator's catalogue opens on the category of the project's last product. */
    @JvmStatic
    var isCatalogOpeningHintEnabled: Boolean = false

    /** When true, the user may bookmark products. */
    @JvmStatic
    var isBookmarksEnabled: Boolean = true
}
