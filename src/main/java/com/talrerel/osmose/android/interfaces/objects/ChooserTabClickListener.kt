package com.talrerel.osmose.android.interfaces.objects

import app.chooser.tab.ChooserTab

/** Told of the taps on the part chooser's tabs. */
fun interface ChooserTabClickListener {
    /** [tab] was tapped. */
    fun onChooserTabClicked(tab: ChooserTab)
}
