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
}
