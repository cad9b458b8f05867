package app.sdk.strings

/**
 * Keeps the strings customization the SDK was started with.
 */
object StringsHolder {

    /** The application's strings customization, or null when it gave none. */
    @Volatile
    var customStrings: CustomStrings? = null
}
