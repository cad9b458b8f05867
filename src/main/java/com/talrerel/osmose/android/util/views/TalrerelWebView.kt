package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's web view: loads a page, shows a loading view while a page loads, tells its listeners
 * when the page changes or finishes loading, and calls back when it reaches given addresses.
 */
class TalrerelWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /** Told when the page shown changes (the history moved) and when a page has loaded. */
    interface PageChangeListener {

        /** The page shown changed: the history, and so [canGoBack]/[canGoForward], may differ. */
        fun onPageChanged()

        /** A page finished loading. */
        fun onPageLoaded()
    }

    /** Told when a page starts or finishes loading. */
    interface WebViewLoadingListener {

        /** [isLoading] is true when a page starts loading, false when it has loaded. */
        fun onLoadingStateChanged(isLoading: Boolean)
    }

    /** Called with the address reached, by the address (its beginning) they wait for. */
    private var urlCallbacks: Map<String, (String) -> Unit> = emptyMap()
    private var loadingView: View? = null
    private var loadingListener: WebViewLoadingListener? = null
    private var pageChangeListener: PageChangeListener? = null
    private var loading = false
    private var loaded = false

    init {
        webViewClient = Client()
    }

    /**
     * Loads [url]. While this page and the ones it leads to are shown, reaching an address that
     * begins with a key of [urlCallbacks] calls its value with the address reached.
     */
    fun loadPage(url: String, urlCallbacks: Map<String, (String) -> Unit>) {
        this.urlCallbacks = LinkedHashMap(urlCallbacks)
        setLoading(true)
        loadUrl(url)
    }

    /** Turns on what the pages run with: JavaScript and their local storage. */
    fun configure() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /** Shows [view] while a page loads, and hides it once the page has loaded. */
    fun setLoadingView(view: View?) {
        loadingView = view
        view?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Sets the listener told when a page starts or finishes loading; null for none. */
    fun setLoadingListener(listener: WebViewLoadingListener?) {
        loadingListener = listener
    }

    /** Sets the listener told of page changes and loaded pages; null for none. */
    fun setPageChangeListener(listener: PageChangeListener?) {
        pageChangeListener = listener
    }

    /** True once the last page started has finished loading. */
    fun isLoaded(): Boolean = loaded

    private fun setLoading(isLoading: Boolean) {
        loading = isLoading
        loaded = !isLoading
        loadingView?.visibility = if (isLoading) View.VISIBLE else View.GONE
        loadingListener?.onLoadingStateChanged(isLoading)
    }

    private inner class Client : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            setLoading(true)
            urlCallbacks.entries.firstOrNull { url.startsWith(it.key) }?.value?.invoke(url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            setLoading(false)
            pageChangeListener?.onPageLoaded()
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            pageChangeListener?.onPageChanged()
        }
    }
}
