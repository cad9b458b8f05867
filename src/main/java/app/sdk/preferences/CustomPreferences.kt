package app.sdk.preferences

/**
 * The application's preferences customization, handed to the SDK through
 * [app.sdk.Sdk.customPreferences] before the first [app.sdk.Sdk.get].
 */
open class CustomPreferences
