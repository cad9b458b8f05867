package app.sdk.state

/**
 * The SDK's state, made anew by [app.sdk.ImplementationFactory] each time one is asked for.
 */
class DefaultSdkState
