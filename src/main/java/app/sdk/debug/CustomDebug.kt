package app.sdk.debug

/**
 * The application's debug customization, handed to the SDK through [app.sdk.Sdk.customDebug]
 * before the first [app.sdk.Sdk.get] and kept by [DebugHolder].
 */
open class CustomDebug
