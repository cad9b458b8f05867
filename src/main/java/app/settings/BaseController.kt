/*
 * Defines the calls every controller answers, following an Android screen's lifecycle: state is
 * saved to and restored from a Bundle, and the controller is bound to and unbound from an
 * ActivityHost. Two enums name the controllers. ControllerType names a kind of controller.
 * ControllerInstanceKey names one placement of a kind, giving through controllerKey (also returned
 * by key()) the kind to create and through isInDrawer whether the placement lives in a drawer.
 * Several placements share one kind, so code that needs the exact placement must keep the key, not
 * only its type.
 */
package app.settings

import android.os.Bundle
import app.activities.ActivityHost

/** Base Controller class. */
interface BaseController {
    /** Controller types. */
    enum class ControllerType {
        /**
         * Every type below is the controllerKey of at least one ControllerInstanceKey entry.
         */
        ALBUM,
        BARCODES,
        BOOKMARKS,
        CART,
        CATALOG,
        CHOOSER_ACCESSORIES,
        CHOOSER_SHADES,
        CHOOSER_TARGETS,
        CHOOSER_THEMES,
        DATASHEET,
        MULTI_CATALOG,
        RECAP,
        HOME,
        PROJECTS,
        SENDER,
        SETTINGS,
        VISUALIZATION,
    }

    /** Controller usage. */
    enum class ControllerInstanceKey(
        @JvmField val controllerKey: ControllerType,
        /** true if meant for drawer usage. */
        val isInDrawer: Boolean,
    ) {
        ALBUM(ControllerType.ALBUM, false),
        BARCODES(ControllerType.BARCODES, false),
        BOOKMARKS_IN_ACTIVITY(ControllerType.BOOKMARKS, false),
        /**
         * This entry, CATALOG_IN_DRAWER, CATALOG_SEARCH_IN_DRAWER, DATASHEET_IN_DRAWER,
         * DATASHEET_SEARCH_IN_DRAWER and PROJECTS_IN_DRAWER are the six entries with isInDrawer
         * true.
         */
        BOOKMARKS_IN_DRAWER(ControllerType.BOOKMARKS, true),
        BOOKMARKS_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CART_IN_ACTIVITY(ControllerType.CART, false),
        /**
         * Ten entries map to ControllerType.CATALOG, so key() alone cannot tell these placements
         * apart.
         */
        CATALOG_IN_ACTIVITY(ControllerType.CATALOG, false),
        CATALOG_IN_DRAWER(ControllerType.CATALOG, true),
        CATALOG_SEARCH_IN_DRAWER(ControllerType.CATALOG, true),
        CATALOG_IN_HOME_PRIMARY(ControllerType.CATALOG, false),
        CATALOG_IN_HOME_SECONDARY(ControllerType.CATALOG, false),
        CATALOG_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CATALOG_DATASHEET_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CATALOG_REPLACEMENT_IN_VISUALIZATION(ControllerType.CATALOG, false),
        COLLECTION_IN_VISUALIZATION(ControllerType.CATALOG, false),
        CHOOSER_ACCESSORIES(ControllerType.CHOOSER_ACCESSORIES, false),
        CHOOSER_SHADES(ControllerType.CHOOSER_SHADES, false),
        CHOOSER_TARGETS(ControllerType.CHOOSER_TARGETS, false),
        CHOOSER_THEMES(ControllerType.CHOOSER_THEMES, false),
        DATASHEET_IN_ACTIVITY(ControllerType.DATASHEET, false),
        DATASHEET_IN_DRAWER(ControllerType.DATASHEET, true),
        DATASHEET_SEARCH_IN_DRAWER(ControllerType.DATASHEET, true),
        DATASHEET_IN_VISUALIZATION(ControllerType.DATASHEET, false),
        DATASHEET_REPLACEMENT_IN_VISUALIZATION(ControllerType.DATASHEET, false),
        /**
         * The three MULTI_CATALOG entries differ only by name; their type and drawer flag match.
         */
        MULTI_CATALOG_DATASHEET_IN_VISUALIZATION(ControllerType.MULTI_CATALOG, false),
        MULTI_CATALOG_IN_VISUALIZATION(ControllerType.MULTI_CATALOG, false),
        MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION(ControllerType.MULTI_CATALOG, false),
        /**
         * The four RECAP entries share their type and flag, so only the entry itself tells them
         * apart.
         */
        RECAP_CART(ControllerType.RECAP, false),
        RECAP_ONLY(ControllerType.RECAP, false),
        RECAP_PROJECT(ControllerType.RECAP, false),
        RECAP_SEND(ControllerType.RECAP, false),
        HOME(ControllerType.HOME, false),
        PROJECTS_IN_ACTIVITY(ControllerType.PROJECTS, false),
        PROJECTS_IN_DRAWER(ControllerType.PROJECTS, true),
        SENDER_IN_ACTIVITY(ControllerType.SENDER, false),
        SETTINGS_IN_ACTIVITY(ControllerType.SETTINGS, false),
        SETTINGS_IN_VISUALIZATION(ControllerType.SETTINGS, false),
        VISUALIZATION(ControllerType.VISUALIZATION, false),
        /**
         * The semicolon closes the entry list so the enum can declare key() below it.
         */
        ;

        /** The type of controller to create. */
        fun key() = controllerKey
    }

    /**
     * @param aBundle a persisted [Bundle]
     */
    fun restoreState(aBundle: Bundle)

    /**
     * @param activity a [ActivityHost]
     */
    fun bind(activity: ActivityHost)

    /** Whether the controller is ready. */
    fun isReady(): Boolean

    /** Pause. */
    fun onPause()

    /**
     * @param aBundle a [Bundle] to persist
     */
    fun saveState(aBundle: Bundle)

    /** Entering stop. */
    fun onStop()

    /** Resume. */
    fun onResume()

    /** Start. */
    fun onStart()

    /** Unbind from parent. */
    fun unbind()
}
