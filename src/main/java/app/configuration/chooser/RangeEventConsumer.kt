/*
 * Turns each RangeEvent into an optional start and end index and hands both to the owner's pending
 * config transformations as the selected accessory.
 */
package app.configuration.chooser

import app.domain.range.RangeEvent
import io.reactivex.rxjava3.functions.Consumer

class RangeEventConsumer<T>(@JvmField val owner: RangeController) : Consumer<RangeEvent> {

    override fun accept(value: RangeEvent) {

        // Negative values mean no selection
        val selectedIndexStart = if (value.base >= 0) {

            value.base
        } else
            null

        // The end follows the same rule as the start, so base 2 with range -1 gives start 2 and
        // end null.
        val selectedIndexEnd = if (value.range >= 0) {

            value.range
        } else
            null

        owner.configuratorState.pendingConfigTransformations.setSelectedAccessory(selectedIndexStart, selectedIndexEnd)
    }
}
