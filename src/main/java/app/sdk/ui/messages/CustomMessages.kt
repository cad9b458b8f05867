package app.sdk.ui.messages

/**
 * The application's messages customization, handed to the SDK through
 * [app.sdk.Sdk.customMessages] before the first [app.sdk.Sdk.get] and kept by [MessagesHolder].
 */
open class CustomMessages
