/*
 * Supplies a new DefaultSdkState on each call; Sdk registers it with IoUtils.
 */
package app.sdk

import app.sdk.state.DefaultSdkState

object ImplementationFactory : () -> DefaultSdkState {
    override fun invoke(): DefaultSdkState {
        return DefaultSdkState()
    }
}
