package app.settings

import android.view.View

/** Runs the focus-lost action of an [ExpandableViews.ExpandablePanel] when focus is lost. */
class FocusChangeHandler(
    @JvmField val owner: ExpandableViews.ExpandablePanel,
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        v: View,
        hasFocus: Boolean,
    ) {
        // Gaining focus does nothing. onFocusLost must be set before focus can leave, or the !!
        // throws.
        if (!hasFocus) owner.onFocusLost!!.invoke()
    }
}
