/*
 * Forwards each error it receives to its owner's onError method.
 */
package app.configuration.chooser

import io.reactivex.rxjava3.functions.Consumer

internal class ScreenshotErrorConsumer(private val owner: AppContext) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        owner.onError(t)
    }
}
