package app.analytics.events

/**
 * The analytics events the application sends.
 */
interface AnalyticsApp {

    /**
     * Events of the application as a whole (category "application").
     *
     * @property analyticsKey the name of the event's action in the analytics
     */
    enum class GeneralEventAction(val analyticsKey: String) {
        /** The web quote form was sent: its success page was reached. */
        SEND_WEB_FORM("send_web_form"),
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
