package common.ui.spinner

import android.widget.AdapterView

/** Selections pushed into a spinner from another view. */
object SpinnerSelections {

    /** Selects the item at [position] of [view]. */
    fun select(view: AdapterView<*>, position: Int) {
        view.setSelection(position)
    }
}
