package app.item.factory

/**
 * The configurator's settings: which of its buttons and features the application offers. The
 * application may change them at start-up; the values here are those of the standard application.
 */
class ConfiguratorSettings {
    /** Whether the project button (project edition, rooms) is offered. */
    var isProjectButtonEnabled: Boolean = true

    /** Whether the points of configuration are offered. */
    var isConfigurableEnabled: Boolean = true

    /** Whether the video export button is offered. */
    var isExportVideoButtonEnabled: Boolean = false

    /** Whether the datasheet button is offered (for catalogues that show datasheets). */
    var isDatasheetButtonEnabled: Boolean = true

    /** Whether the catalogue button is offered. */
    var isCatalogButtonEnabled: Boolean = true

    private val options = Options()

    /** The finer options. */
    fun options(): Options = options

    /** Which configurations the scene shows. */
    val dataLayers = DisplayedLayers()

    /** The finer options of the configurator. */
    class Options {
        /** Whether several products may be shown without a room. */
        var enableMultimeubleWithoutRoom: Boolean = true

        /** Whether AR is offered on rooms. */
        var enableArOnRooms: Boolean = false

        /** Whether the shades chooser opens on the furniture's default shade category when no shade is selected. */
        var enableDefaultShadeCategory: Boolean = false
    }

    /** Which configurations the scene shows. */
    class DisplayedLayers {
        /** Whether the room's configuration is shown. */
        var displayRoomConfiguration: Boolean = true

        /** Whether the room's configuration is shown. */
        fun displayRoomConfiguration(): Boolean = displayRoomConfiguration
    }
}

/**
 * The features of the application that the configurator's menus follow. The application may change
 * them at start-up; the values here are those of the standard application.
 */
class AppConfig {
    var cartEnabled: Boolean = true
    var configuratorAvailable: Boolean = true
    var configuratorExtraEnabled: Boolean = false
    var configuratorOptionEnabled: Boolean = false
    var dimensionsEnabled: Boolean = true
    var launchEnabled: Boolean = true
    var multiSelectEnabled: Boolean = true
    var projectsEnabled: Boolean = true
    var arProjectsEnabled: Boolean = false

    /** The settings of the 3D views. */
    val settings = Settings()

    /** Whether the cart is offered. */
    fun isCartEnabled(): Boolean = cartEnabled

    /** Whether the configurator is offered. */
    fun isConfiguratorAvailable(): Boolean = configuratorAvailable

    /** Whether the configurator's extra menu is offered. */
    fun isConfiguratorExtraEnabled(): Boolean = configuratorExtraEnabled

    /** Whether the configurator's option menu is offered. */
    fun isConfiguratorOptionEnabled(): Boolean = configuratorOptionEnabled

    /** Whether the dimensions are offered. */
    fun isDimensionsEnabled(): Boolean = dimensionsEnabled

    /** Whether the launch action is offered. */
    fun isLaunchEnabled(): Boolean = launchEnabled

    /** Whether several products may be selected at once. */
    fun isMultiSelectEnabled(): Boolean = multiSelectEnabled

    /** Whether the user's projects are offered. */
    fun isProjectsEnabled(): Boolean = projectsEnabled

    /** Whether the user's projects are offered in AR. */
    fun isArProjectsEnabled(): Boolean = arProjectsEnabled

    /** The settings of the 3D views. */
    class Settings {
        /** Whether the product's web page link is offered in 3D. */
        var displayWebLinkIn3d: Boolean = true
    }
}
