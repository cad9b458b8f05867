package app.sdk.debug

/**
 * Keeps the debug customization the SDK was started with.
 */
object DebugHolder {

    /** The application's debug customization, or null when it gave none. */
    @Volatile
    var customDebug: CustomDebug? = null
}
