/*
 * Retries mask loading through the app context's mask loader.
 */
package app.configuration.chooser

internal class MaskCreationRetry(private val maskCreation: MaskCreation) : () -> Unit {
    override fun invoke() {
        maskCreation.appContext.maskLoader.retry()
    }
}
