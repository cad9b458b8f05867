/*
 * Passes a spinner's newly selected position to SpinnerSelections.select with the host's view, and
 * ignores the case where the selection is cleared.
 */
package app.chooser.controller

import android.view.View
import android.widget.AdapterView
import common.ui.spinner.SpinnerSelections

internal class SpinnerSelectionListener internal constructor(
    /** Host whose view receives the selected position. */
    private val owner: SpinnerHost
) : AdapterView.OnItemSelectedListener {

    /**
     * Only the position is used; the nullable view and the id are ignored.
     */
    override fun onItemSelected(
        adapterView: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        SpinnerSelections.select(owner.view, position)
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
        /* No-op. */
    }
}
