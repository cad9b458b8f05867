/*
 * Opens WebViewCart with the owner's activity; requireActivity throws if the owner is detached.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.WebViewCart

class OpenCartAction(private val owner: WebViewCart) : () -> Unit {
    override fun invoke() {
        WebViewCart.open(owner.requireActivity())
    }
}
