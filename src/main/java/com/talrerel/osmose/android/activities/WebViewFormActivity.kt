/*
 * Shows a web form in a dialog-styled activity and reacts when the page reaches a success or
 * failure URL. onCreate reads the required WebFormParameters extra, binds the views through
 * WebviewView and calls reloadContent. reloadContent loads the main URL plus the query and maps
 * the two result URLs to sendForm and setFailure. Every outcome goes through refreshButtons, which
 * stores the new DialogState and sets the text, enablement and fade of both buttons; loading
 * changes rerun it with the current state.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.views.FragmentViewContent
import app.analytics.events.AnalyticsApp.GeneralEventAction
import app.analytics.events.AppContextHolder
import app.quote.QuoteController.WebFormParameters
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.WebViewLoadingListener {

    private var viewHolder: WebviewView? = null
    private var parameters: WebFormParameters? = null
    /**
     * The main button handler reads this to choose between retry and close; only reloadContent and
     * refreshButtons write it.
     */
    private var state = DialogState.IDLE

    private enum class DialogState {
        FAILURE,
        IDLE,
        SUCCESS
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The screen fades on close, matching the fade that launch applies on open.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppHelpers.prepareWebWindow(this, true)
        super.onCreate(savedInstanceState)
        parameters = intent.getSerializableExtra(PARAMETERS_KEY) as WebFormParameters
        if (parameters == null) {
            throw IllegalArgumentException("Parameters are not optional !")
        }

        setContentView(R.layout.webview_form_activity)

        val rootView = findViewById<View>(R.id.webview_background)
        val newViewHolder = WebviewView(rootView)
        newViewHolder.mainButton.setOnClickListener {
            // Example: after the failure URL is reached, the main button reads retry. Tapping it
            // reloads the page and returns to IDLE, where only cancel shows.
            when (state) {
                DialogState.FAILURE -> {
                    reloadContent()
                    refreshButtons(
                        DialogState.IDLE
                    )
                }
                else -> onBackPressed()
            }
        }
        newViewHolder.secondaryButton.setOnClickListener { onBackPressed() }
        newViewHolder.webview.setLoadingView(newViewHolder.loadingView)
        newViewHolder.webview.setLoadingListener(this)
        // With title "Quote" and subtitle "Home", this shows "Quote - Home".
        newViewHolder.title.text = parameters!!.title + " - " + parameters!!.subtitle

        viewHolder = newViewHolder
        // A tap on the root's parent, outside the form view, closes the screen the same way the
        // back key does.
        rootView.parent.let { it as View }.setOnClickListener { onBackPressed() }
        reloadContent()
    }

    override fun onDestroy() {
        // Dropping the holder makes later refreshButtons and reloadContent calls do nothing, since
        // both go through viewHolder?.
        viewHolder = null
        super.onDestroy()
    }

    private fun reloadContent() {
        // State is reset directly, without refreshButtons, so the buttons keep their look until
        // the caller or a loading change refreshes them.
        state = DialogState.IDLE
        // The web view calls these back when it reaches the success or failure page
        val map = mutableMapOf<String, (String) -> Unit>()
            .apply {
                this[AppHelpers.getString(this@WebViewFormActivity, R.string.sender_webview_success_url)] = {
                    sendForm()
                    Unit // Lambdas return the last statement, and sendForm() always return Unit
                }
                this[AppHelpers.getString(this@WebViewFormActivity, R.string.sender_webview_failure_url)] = {
                    setFailure()
                    Unit // Idem
                }
            }
        viewHolder?.let {
            // The query is appended to the main URL as is; no separator is added between them.
            it.webview.loadPage(AppHelpers.getString(it, R.string.sender_webview_main_url) + parameters!!.query, map)
        }
    }

    private fun setFailure() {
        refreshButtons(DialogState.FAILURE)
    }

    private fun sendForm() {
        // The event is sent each time the success URL is reached, before the buttons switch to
        // close.
        AppContextHolder.AnalyticsTracker.get().sendBasicEvent(GeneralEventAction.SEND_WEB_FORM)
        refreshButtons(DialogState.SUCCESS)
    }

    private fun refreshButtons(state: DialogState) {
        // Does nothing once viewHolder is null, and in that case the new state is not stored
        // either.
        viewHolder?.run {
            this@WebViewFormActivity.state = state
            val mainButtonText: String
            var mainButtonState = true
            var secondaryButtonText: String? = null
            var secondaryButtonVisible = false
            when (state) {
                DialogState.IDLE -> {
                    mainButtonText = AppHelpers.getString(this, android.R.string.cancel)
                }
                DialogState.FAILURE -> {
                    mainButtonText = AppHelpers.getString(this, R.string.retry)
                    // Retry stays disabled until the web view reports that it has loaded; loading
                    // changes call back here to enable it.
                    mainButtonState = webview.isLoaded()
                    secondaryButtonText = AppHelpers.getString(this, android.R.string.cancel)
                    secondaryButtonVisible = true
                }
                DialogState.SUCCESS -> {
                    mainButtonText = AppHelpers.getString(this, R.string.close)
                    mainButtonState = webview.isLoaded()
                }
                else -> throw IllegalArgumentException("Unsupported state : $state")
            }

            mainButton.text = mainButtonText
            mainButton.isEnabled = mainButtonState
            ViewAnimator.of(mainButton, AnimationStyle.ALPHA_IN)
                .start()

            secondaryButton.text = secondaryButtonText
            // The secondary button is enabled and faded in only in FAILURE. In the other states
            // its text is cleared, and it is disabled and faded out.
            secondaryButton.isEnabled = secondaryButtonVisible
            ViewAnimator.of(secondaryButton, if (secondaryButtonText != null) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT)
                .start()
        }
    }

    override fun onLoadingStateChanged(isLoading: Boolean) {
        // Reapplies the current state, so the isLoaded checks in refreshButtons follow the web
        // view's loading.
        refreshButtons(state)
    }

    private class WebviewView(root: View) : FragmentViewContent(root) {
        /**
         * Each view is looked up once, on first access, and cast to its expected type.
         */
        val webview: TalrerelWebView by lazy { findView(R.id.webview) as TalrerelWebView }
        val title: TalrerelTextView by lazy { findView(R.id.webviewform_title) as TalrerelTextView }
        val mainButton: TalrerelButton by lazy { findView(R.id.webviewform_button_main_button) as TalrerelButton }
        val secondaryButton: TalrerelButton by lazy { findView(R.id.webviewform_button_secondary_button) as TalrerelButton }
        val loadingView: View by lazy { findView(R.id.webview_loading) }
    }

    companion object {
        fun launch(parent: Activity, urlParameters: WebFormParameters) {
            with(parent) {
                startActivity(
                    Intent(this, WebViewFormActivity::class.java)
                        .apply {
                            // Stored in the extras under PARAMETERS_KEY, the same key that
                            // onCreate reads back.
                            putExtra(PARAMETERS_KEY, urlParameters)
                        }
                )
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }
}

private const val PARAMETERS_KEY = "WebFormParametersKey"
