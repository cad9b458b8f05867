package com.talrerel.osmose.android.interfaces.controllers

import app.settings.LoadingView

/**
 * A view of the recap panel, told of the recap controller's changes. As a [LoadingView], it shows
 * the total again on [showContent] and the selection's change on [setEnabled].
 */
interface RecapListener : LoadingView {
    /** Shows the recap's state again: the list, the details or nothing. */
    fun requestViewUpdate()

    /** Shows the total price of the selection again. */
    fun requestTotalPriceUpdate()

    /** The selection changed; [globalSelectionChanged] when it went from empty to not, or back. */
    fun selectionStateChanged(globalSelectionChanged: Boolean)

    override fun showContent() = requestTotalPriceUpdate()

    override fun setEnabled(value: Boolean) = selectionStateChanged(true)

    override fun showError() = Unit

    override fun dismiss() = Unit
}
