package app.chooser.controller

import android.widget.AdapterView

/** A screen part whose [view] shows the position chosen in a spinner ([SpinnerSelectionListener]). */
internal interface SpinnerHost {

    /** The view that receives the chosen position. */
    val view: AdapterView<*>
}
