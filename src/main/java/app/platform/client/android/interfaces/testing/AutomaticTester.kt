package app.platform.client.android.interfaces.testing

/**
 * A driver of automatic UI tests. The application looks its implementation up by name at start,
 * so builds without one run as usual.
 */
interface AutomaticTester {

    /**
     * The application id the test session runs under, or null to keep the application's own.
     */
    fun getApplicationId(): String?
}
