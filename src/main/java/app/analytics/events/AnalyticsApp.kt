package app.analytics.events

/**
 * The analytics service that the application's events go to, and those events.
 */
interface AnalyticsApp {

    /** The user the next events are sent for is now [userId], or none when null. */
    fun onUserIdChanged(userId: String?)

    /** Sends the event [eventData]. */
    fun sendEvent(eventData: FirebaseEventData)

    /** Sets the user property [name] to [value] for the next events. */
    fun setProperty(name: String, value: String)

    /**
     * An event as the analytics service takes it: its category, action and label, its text
     * parameters ([params]) and its numbers ([numbers], such as a timing's duration).
     *
     * @property isTiming whether the event is a timing rather than a plain event
     */
    class FirebaseEventData private constructor(val isTiming: Boolean) {
        /** The event's category, one of [EventCategory]'s keys. */
        var category: String? = null

        /** The event's action, one of [EventAction]'s or [GeneralEventAction]'s keys. */
        var action: String? = null

        /** The event's label, or null. */
        var label: String? = null

        /** The event's text parameters, by [EventKey] key. */
        var params: MutableMap<String, String> = LinkedHashMap()

        /** The event's numbers, by name. */
        val numbers: MutableMap<String, Long> = LinkedHashMap()

        override fun toString(): String =
            (if (isTiming) "timing " else "event ") + listOfNotNull(category, action, label).joinToString(" / ") +
                (if (params.isEmpty()) "" else " $params") + (if (numbers.isEmpty()) "" else " $numbers")

        companion object {
            /** A plain event, filled by [fill]. */
            fun event(fill: (FirebaseEventData) -> Unit): FirebaseEventData = FirebaseEventData(false).also(fill)

            /** A timing, filled by [fill]. */
            fun timing(fill: (FirebaseEventData) -> Unit): FirebaseEventData = FirebaseEventData(true).also(fill)
        }
    }

    /**
     * The categories of the events.
     *
     * @property analyticsKey the name of the category in the analytics
     */
    enum class EventCategory(val analyticsKey: String) {
        /** The application as a whole. */
        APPLICATION("application"),

        /** The configurator's choices. */
        CONFIGURATOR("configurator"),

        /** A product: its views, its bookmark. */
        PRODUCT("product"),
    }

    /**
     * The actions of the product and configurator events.
     *
     * @property analyticsKey the name of the action in the analytics
     */
    enum class EventAction(val analyticsKey: String?) {
        /** A product viewed in augmented reality. */
        MODE_AR("mode_ar"),

        /** A product viewed in a photo of a room. */
        MODE_FREEZE("mode_freeze"),

        /** A product viewed all around. */
        MODE_360("mode_360"),

        /** A product viewed in a precomputed photo. */
        MODE_FREEZE_PRECOMPUTED("mode_freeze_precomputed"),

        /** An accessory chosen in the configurator. */
        ACCESSORY("accessory"),

        /** A shade chosen in the configurator. */
        SHADE("shade"),

        /** A theme chosen in the configurator. */
        THEME("theme"),

        /** A product added to the bookmarks. */
        BOOKMARK_ADDED("bookmark_added"),

        /** A product taken out of the bookmarks. */
        BOOKMARK_REMOVED("bookmark_removed"),
    }

    /**
     * The parameters of the product and configurator events.
     *
     * @property actionTextId the name of the parameter in the analytics
     */
    enum class EventKey(val actionTextId: String) {
        /** The product's id. */
        PRODUCT_ID("product_id"),

        /** The product's reference. */
        PRODUCT_REF("product_ref"),

        /** The product's name. */
        PRODUCT_NAME("product_name"),

        /** The product's family. */
        PRODUCT_FAMILY("product_family"),

        /** The chosen part's id. */
        PART_ID("part_id"),

        /** The chosen part's reference. */
        PART_REF("part_ref"),

        /** The chosen part's name. */
        PART_NAME("part_name"),

        /** The chosen part's family. */
        PART_FAMILY("part_family"),
    }

    /**
     * Whether the device can show augmented reality without a marker.
     *
     * @property analyticsKey the value of the user property in the analytics
     */
    enum class MarkerlessSupport(val analyticsKey: String) {
        /** The device can. */
        SUPPORTED("supported"),

        /** The device cannot. */
        UNSUPPORTED("unsupported"),
    }

    /**
     * The user properties about augmented reality without a marker.
     *
     * @property analyticsKey the name of the user property in the analytics
     */
    enum class MarkerlessEventKey(val analyticsKey: String) {
        /** Whether the device can show it ([MarkerlessSupport]). */
        MARKERLESS_COMPATIBILITY("markerless_compatibility"),
    }

    /**
     * Events of the application as a whole (category "application").
     *
     * @property analyticsKey the name of the event's action in the analytics
     */
    enum class GeneralEventAction(val analyticsKey: String) {
        /** The web quote form was sent: its success page was reached. */
        SEND_WEB_FORM("send_web_form"),

        /** A search of products by their text. */
        PRODUCT_SEARCH("product_search"),
    }

    /**
     * The screens whose display time is tracked.
     *
     * @property analyticsKey the name of the screen in the analytics
     */
    enum class Screen(val analyticsKey: String) {
        /** A product's datasheet. */
        DATASHEET("datasheet"),
    }
}
