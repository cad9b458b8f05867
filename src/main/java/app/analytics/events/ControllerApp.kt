package app.analytics.events

import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * The application as the controllers see it.
 */
interface ControllerApp {

    /** A part of the screens' content that a refresh may name. */
    enum class Refreshable {
        /** Which furniture is bookmarked. */
        BOOKMARKS,
        /** The items listed in a category. */
        CATEGORY_CHILDREN,
        /** The selection of the part chooser. */
        PART_CHOOSER_SELECTION,
        /** The prices of the configurable parts. */
        PRICE_CONFIGURABLE,
    }

    /** A screen of the application, to go to or to refresh. */
    enum class Destination {
        /** The user's projects. */
        PROJECTS,
    }

    /** Has [fragment] refreshed with the others, until [unregister]. */
    fun register(fragment: BaseFragment<*>)

    /** Stops refreshing [fragment]. */
    fun unregister(fragment: BaseFragment<*>)

    /** Has each registered fragment show again the parts [refreshables] of its content. */
    fun refresh(vararg refreshables: ControllerApp.Refreshable)

    /** A feature that the catalogue's configuration turns on or off. */
    enum class FeatureFlag {
        CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT,
        IS_CART_ENABLED,
        IS_I3DB_ENABLED,
        DISABLE_POI_MOBILITY,
        DISPLAY_ACCESSORIES_IN_RECAP,
        DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP,
        DISPLAY_DIMENSIONS_IN_METERS,
        DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP,
        DISPLAY_RATING_POP_UP_WHEN_ENGAGED,
        DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS,
        DISPLAY_SHADE_FAMILY_IN_CHOOSERS,
        DISPLAY_SHADE_REF_IN_CHOOSERS,
        DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN,
        DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN,
        ENABLE_ADVANCED_SELECTION_EFFECT,
        ENABLE_ALIGNMENT_FROM_BEHIND,
        ENABLE_ANTIALIAS,
        ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE,
        ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING,
        ENABLE_AUTO_HELP_IN_AR,
        ENABLE_AUTOMATIC_TESTS,
        ENABLE_CACHED_JSON,
        ENABLE_CAMERA_COLLISION,
        ENABLE_CATALOG_ACCESS_CHOOSER,
        ENABLE_CATALOG_OPENING_HINT,
        ENABLE_CONFIGURATOR_ALBUM,
        ENABLE_CONFIGURATOR_BANNER_RECAP,
        ENABLE_CONFIGURATOR_BOTTOM_UI,
        ENABLE_CONFIGURATOR_BOOKMARKS,
        ENABLE_CONFIGURATOR_DATASHEET,
        ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS,
        ENABLE_CONFIGURATOR_FURNITURE_REPLACE,
        ENABLE_CONFIGURATOR_IN_APP_CONFIG,
        ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG,
        ENABLE_CONFIGURATOR_NAVIGATION,
        ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP,
        ENABLE_DEBUG_DOWNLOAD,
        ENABLE_DIRECT_SEND,
        ENABLE_DIRECT_SEND_WITHOUT_RECAP,
        ENABLE_ECOLIX_APIS,
        ENABLE_FLOOR_LAYOUT_GENERATION,
        ENABLE_FURNITURE_ADJUSTMENT,
        ENABLE_INTERNAL_SCREENSHOTS,
        ENABLE_INTRODUCTIVE_VIDEO,
        ENABLE_LAST_FURNITURE_DELETION,
        ENABLE_MAGNETISM,
        ENABLE_MULTI_SELECTION,
        ENABLE_POIC_AT_STARTUP,
        ENABLE_POIC_BUTTON,
        ENABLE_PROJECT_SAVING_AUTOMATIC,
        ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT,
        ENABLE_PROJECT_SIMPLIFIED_CREATION,
        ENABLE_SCENE_SCALE,
        ENABLE_SELECTION_GRID,
        ENABLE_SHADE_SPRINGBOARD,
        ENABLE_SYSTEMATIC_UPDATE_SUGGESTION,
        ENABLE_STORE_MODE,
        ENABLE_THEME_BUTTON,
        ENTER_CONFIG_WITH_LONG_PRESS,
        ENABLE_THEME_SEARCH,
        ARE_ACCESSORY_SECTIONS_ENABLED,
        ARE_DATASHEET_WEB_LINKS_ENABLED,
        HIDE_EMPTY_CATEGORIES,
        HIDE_PARTS_TARGETS,
        HIDE_PRICE_DETAILS,
        ARE_PRICES_ENABLED,
        ARE_PROJECTS_ENABLED,
        HIDE_THEME_WITHOUT_PRICE,
        IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE,
        IS_A_SMARTPHONE,
        LINK_SHADE_PRICE_TO_FURNITURE_OPTION,
        NEEDS_3D_TUTORIAL,
        NEEDS_VUFORIA_DATA,
        SCREENSHOT_GENERATOR_ENABLED,
        SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS,
        SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT,
    }

    /** A number that the catalogue's configuration sets. */
    enum class FloatParameter {
        CAMERA_FOV_FACTOR,
        CAMERA_FLOOR_HEIGHT,
        CAMERA_INITIAL_POSITION_FACTOR,
        CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL,
        CAMERA_INITIAL_VIEW_ANGLE_VERTICAL,
        CONFIGURATOR_SELECTION_EFFECT_SCALE,
        CONFIGURATOR_TOOLBOX_ANIM_DURATION,
        DAYS_BEFORE_OUTDATED_CACHE,
        DAYS_BEFORE_REFRESH_SUGGESTION,
        DEMO_ROTATION_DELAY,
        DEMO_ROTATION_TIME_1_TURN,
        RALRALIX_FOV_FACTOR,
        RALRALIX_SIZE_HEIGHT,
        RALRALIX_SIZE_WIDTH,
        RALRALIX_VIEW_ANGLE_HORIZONTAL,
        RALRALIX_VIEW_ANGLE_VERTICAL,
    }

    /** How the configurator's 3D view takes the user's touches. */
    enum class InteractionMode {
        SELECTION,
        POIC_ADD_BACK,
        POIC_ADD_FRONT,
        POIC_SHADE_BACK,
        POIC_SHADE_FRONT,
        POIC_CONFIG_BACK,
        POIC_CONFIG_FRONT,
        POIC_SELECT_BACK,
        POIC_SELECT_FRONT,
        POINT_CLOUD,
    }

    /** Shows the error [message] to the user. */
    fun show(message: String)

    /** Goes to [destination], showing what changed there. */
    fun navigate(destination: Destination)

    companion object {
        /** What the controllers save the renderer's pictures with. */
        @JvmStatic
        fun controller(): ImageFiles = ImageFiles
    }
}
