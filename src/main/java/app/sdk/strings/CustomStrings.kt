package app.sdk.strings

/**
 * The application's strings customization, handed to the SDK through
 * [app.sdk.Sdk.customStrings] before the first [app.sdk.Sdk.get] and kept by [StringsHolder].
 */
open class CustomStrings
