/*
 * Tests the website and web-form activities. Each is opened by calling its launcher from a plain
 * parent activity, reading the intent the parent started, and building the target activity from
 * that intent. Page navigation is simulated on the shadow WebView by pushing history entries and
 * calling the WebViewClient callbacks directly. The tests then check loaded urls, button labels
 * and enabled states, the analytics log, and finishing.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import app.quote.QuoteController.WebFormParameters
import com.talrerel.osmose.android.burov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The website screen and the web quote form, opened through their launchers and the catalogue's bar. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivitiesTest {

    /**
     * The parent is built once per test instance; each call to started consumes the parent's next
     * started intent.
     */
    private val parent: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The activity that [launch] starts from [parent], built as Android would. */
    private inline fun <reified T : Activity> started(launch: () -> Unit): T {
        launch()
        val intent = shadowOf(parent).nextStartedActivity
        // The intent must name T, so a launcher that starts another screen fails here before
        // anything is built.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun websiteLoadsTheLinkAndBackWalksItsHistory() {
        val activity = started<WebViewClassicActivity> { WebViewClassicActivity.launch(parent) }
        val webView = activity.findViewById<WebView>(R.id.webview)
        val web = shadowOf(webView)
        // Launching without further arguments loads web_link.
        assertEquals(activity.getString(R.string.web_link), web.lastLoadedUrl)

        val link = activity.getString(R.string.web_link)
        // Two entries give the history a page to go back to; doUpdateVisitedHistory then lets the
        // activity enable its previous button.
        web.pushEntryToHistory(link)
        web.pushEntryToHistory(link + "page")
        web.webViewClient.doUpdateVisitedHistory(webView, link + "page", false)
        assertTrue(activity.findViewById<View>(R.id.webview_previous).isEnabled)

        // The first back press is consumed (true) and moves the WebView back one page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(link, webView.url)
        // Nothing left to go back to: back is left to the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Only one goBack for the two presses: the second press does not reach the WebView.
        assertEquals(1, web.goBackInvocations)
        assertEquals(link, webView.url)
    }

    @Test
    fun theCatalogueBarsWebsiteItemOpensTheWebsiteOnTheLink() {
        // The catalogue is built directly, and its website menu item must start an activity whose
        // intent loads web_link and shows the website_in_menu title.
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java).setup().get()
        assertTrue(shadowOf(catalog).clickMenuItem(R.id.menu_website))
        val intent = shadowOf(catalog).nextStartedActivity
        val activity = Robolectric.buildActivity(WebViewClassicActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.web_link), shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals(activity.getString(R.string.website_in_menu), activity.findViewById<TextView>(R.id.webview_title).text.toString())
    }

    @Test
    fun quoteFormShowsCloseOnSuccessAndRetryOnFailure() {
        val parameters = WebFormParameters("?product_ref=Desk&color_ref=Oak", "Alto", "Oak")
        val activity = started<WebViewFormActivity> { WebViewFormActivity.launch(parent, parameters) }
        val webView = activity.findViewById<WebView>(R.id.webview)
        val web = shadowOf(webView)
        val mainUrl = activity.getString(R.string.sender_webview_main_url)
        // The parameters' query string is appended to the main url as it stands.
        assertEquals("$mainUrl?product_ref=Desk&color_ref=Oak", web.lastLoadedUrl)
        val main = activity.findViewById<Button>(R.id.webviewform_button_main_button)
        val secondary = activity.findViewById<Button>(R.id.webviewform_button_secondary_button)

        // The form's page reports a failure: Retry, once loaded, and Cancel.
        val failure = activity.getString(R.string.sender_webview_failure_url)
        // The callbacks are called by hand, in the order a real page load would call them.
        web.webViewClient.onPageStarted(webView, failure, null)
        web.webViewClient.onPageFinished(webView, failure)
        assertEquals(activity.getString(R.string.retry), main.text.toString())
        assertTrue(main.isEnabled)
        assertEquals(activity.getString(android.R.string.cancel), secondary.text.toString())

        // Retry loads the form again, which then reaches the success page: the event is sent
        // and Close shows once the page has loaded.
        main.performClick()
        // Retry loads the same url again, query included.
        assertEquals("$mainUrl?product_ref=Desk&color_ref=Oak", web.lastLoadedUrl)
        // The success page is matched with a query appended, here "?id=7".
        val success = activity.getString(R.string.sender_webview_success_url) + "?id=7"
        web.webViewClient.onPageStarted(webView, success, null)
        // While the success page loads, the main button is disabled; it comes back enabled,
        // labelled Close, once the page has finished.
        assertFalse(main.isEnabled)
        web.webViewClient.onPageFinished(webView, success)
        assertEquals(activity.getString(R.string.close), main.text.toString())
        assertTrue(main.isEnabled)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.contains("send_web_form") })

        // Close finishes the activity.
        main.performClick()
        assertTrue(activity.isFinishing)
    }
}
