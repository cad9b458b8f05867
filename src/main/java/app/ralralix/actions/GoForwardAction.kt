/*
 * Moves the given cart web view one step forward in its history.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.WebViewCart

object GoForwardAction : (WebViewCart.CartWebView) -> Unit {
    override fun invoke(content: WebViewCart.CartWebView) = content.webView.goForward()
}
