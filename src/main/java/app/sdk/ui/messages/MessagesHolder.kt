package app.sdk.ui.messages

/**
 * Keeps the messages customization the SDK was started with.
 */
object MessagesHolder {

    /** The application's messages customization, or null when it gave none. */
    @Volatile
    var customMessages: CustomMessages? = null
}
