/*
 * Stops the scanner of the given BarCodeFragment.BarCodeView when invoked as a function.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment

object BarCodeStopAction : (BarCodeFragment.BarCodeView) -> Unit {
    override fun invoke(content: BarCodeFragment.BarCodeView) {
        content.scanner.stop()
    }
}
