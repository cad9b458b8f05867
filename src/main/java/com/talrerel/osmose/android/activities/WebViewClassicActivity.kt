/*
 * Shows a fixed web page in a full-screen web view, with back and forward buttons that follow the
 * view's history. onCreate prepares the window, inflates the layout, wires both buttons and loads
 * the page. A page-change listener then enables each button only when the web view can move that
 * way. The hardware back key walks the web history first. onStart records the screen visit.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.talrerel.osmose.android.activities.BaseActivity
import app.platform.client.android.helpers.tracking.ScreenTracker
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView
import java.util.LinkedHashMap

class WebViewClassicActivity : BaseActivity() {

    private var webView: TalrerelWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window preparation runs before super.onCreate, so it happens before any content is
        // attached.
        AppHelpers.prepareWebWindow(this)
        super.onCreate(savedInstanceState)
        title = ""

        // The layout is attached under the window's content, so the findViewById calls that follow
        // can reach its views.
        layoutInflater.inflate(
            R.layout.webview_classic_activity,
            findViewById(android.R.id.content),
            true
        )

        findViewById<TalrerelTextView?>(R.id.webview_title)?.setText(AppHelpers.getString(this, R.string.website_in_menu))
        // The button, listener and key handlers below read this through !!, so it must be set
        // before any of them can fire.
        webView = findViewById(R.id.webview)

        val previousTrigger =
            findViewById<TalrerelImageButton>(R.id.webview_previous)
                .apply {
                    setOnClickListener {
                        webView!!.goBack()
                    }
                }

        val nextTrigger =
            findViewById<TalrerelImageButton>(R.id.webview_next)
                .apply {
                    setOnClickListener {
                        webView!!.goForward()
                    }
                }
        webView!!.apply {
            // The empty map registers no URL callbacks, unlike the success and failure URLs that
            // WebViewFormActivity passes to loadPage.
            loadPage(AppHelpers.getString(this@WebViewClassicActivity, R.string.web_link), LinkedHashMap())
            configure()
            setLoadingView(this@WebViewClassicActivity.findViewById<View>(R.id.webview_loading))
            setPageChangeListener(
                object : TalrerelWebView.PageChangeListener {
                    override fun onPageChanged() {
                        // Both buttons are re-evaluated on each page change, so a button is
                        // disabled once its end of the history is reached.
                        previousTrigger.isEnabled = webView!!.canGoBack()
                        nextTrigger.isEnabled = webView!!.canGoForward()
                    }

                    override fun onPageLoaded() {}
                }
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the web view has history, the back key is consumed and moves one page back;
        // otherwise the base activity's key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The screen is tracked before super.onStart(), so it is recorded before the base start runs.
     */
    public override fun onStart() {
        ScreenTracker.track(ScreenTracker.Screen.WEB_LINK)
        super.onStart()
    }

    companion object {
        fun launch(parent: Activity) {
            // Starts this screen from the given activity with a plain intent that carries no
            // extras.
            with(parent) {
                startActivity(
                    Intent(this, WebViewClassicActivity::class.java)
                )
            }
        }
    }
}
