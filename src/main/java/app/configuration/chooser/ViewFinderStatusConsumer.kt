/*
 * Passes each view finder status to the controller's view finder, with the flag set to false.
 */
package app.configuration.chooser

import io.reactivex.rxjava3.functions.Consumer

class ViewFinderStatusConsumer(
    val outer: ViewFinderBinding
) : Consumer<Short> {

    override fun accept(viewFinderStatus: Short) {
        outer.controller.viewFinder.updateStatus(viewFinderStatus, false)
    }

}
