package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.activities.ActivityHost
import app.analytics.events.AppContextHolder
import app.configurator.enummaps.AppInitializer
import app.configuration.chooser.AppContext
import app.item.factory.DataLayer
import app.settings.BaseController.ControllerInstanceKey
import app.settings.RecapController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.sender.DirectSendHelper
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import start.AppHost

/**
 * The configurator's recap panel, opened from its cart and send buttons on a product shown in
 * 3D: the items and total, the cart, the mail and the quotes. The catalogue is downloaded from the
 * stand-in server, as a first start does (the host is played by AppHost).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class RecapPanelTest {

    private val host = AppHost()

    @Before
    fun startHost() {
        host.setUp()
        // The application's choices (the output mode among them) read this test's settings.
        AppContextHolder.AnalyticsTracker.init(AppInitializer(host.app))
        // The direct send modes are read once a process, from the output mode each test sets.
        for (field in listOf("directSendMode", "mainDirectSendInitialized", "secondaryDirectSendInitialized")) {
            DirectSendHelper::class.java.getDeclaredField(field).apply { isAccessible = true }
                .set(DirectSendHelper, if (field == "directSendMode") null else false)
        }
    }

    /** The screen showing the configurator, closed after each test (its screen lives on in this process). */
    private var configuratorScreen: FragmentActivity? = null

    @After
    fun stopServer() {
        configuratorScreen?.let { screen ->
            // Back closes the open toolbox first, then the configurator.
            host.await { screen.supportFragmentManager.findFragmentByTag("VisualizationMainFragment")?.let { screen.onBackPressed() } == null }
        }
        ModelConfiguration.isDirectSendWithoutRecapEnabled = false
        host.tearDown()
    }

    /** Opens Bergen, in Chairs, in the configurator, and taps the configurator's button [button]. */
    private fun AppHost.openRecap(button: Int, oneStep: Boolean = false) {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        await { configurator()?.view?.let { textView(it, app.getString(button)) } != null }
        configuratorScreen = activity as FragmentActivity
        ModelConfiguration.isDirectSendWithoutRecapEnabled = oneStep
        // The datasheet beneath has an "Add to cart" of its own: the configurator's is tapped.
        var button = textView(configurator()!!.view!!, app.getString(button))!! as View
        while (!button.isClickable) button = button.parent as View
        button.performClick()
        if (!oneStep) await { recap() != null }
    }

    private fun AppHost.configurator() =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("VisualizationMainFragment")

    /** The text view showing [text] in [view], or null. */
    private fun textView(view: View, text: String): TextView? = when {
        view is TextView && view.isShown && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }

    private fun AppHost.recap(): ToolRecap? =
        configurator()?.childFragmentManager?.findFragmentByTag("tooladdtocart_fragment_tag") as ToolRecap?

    private fun AppHost.text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** [view] and the views it holds. */
    private fun recapViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { recapViews(view.getChildAt(it)) } else emptyList()

    private fun AppHost.click(id: Int) = activity.findViewById<View>(id).performClick()

    /** Fills the quote form opened with the send recap and validates it. */
    private fun AppHost.fillQuoteForm() {
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.findViewById<Spinner>(R.id.fragment_store_form_store_chooser).setSelection(2)
        dialog.findViewById<EditText>(R.id.fragment_store_form_room_surface).setText("20")
        dialog.findViewById<EditText>(R.id.fragment_store_form_first_name).setText("Anne")
        dialog.findViewById<EditText>(R.id.fragment_store_form_last_name).setText("Martin")
        dialog.findViewById<EditText>(R.id.fragment_store_form_email).setText("anne@example.com")
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        await { !dialog.isShowing }
    }

    @Test
    fun theCartRecapShowsTheProductAndItsTotalThenFillsTheCartAndOpensIt(): Unit = with(host) {
        openRecap(R.string.configurator_button_add_to_cart)
        // The one product's lines, and its price as the total.
        await { text(R.id.fragment_recap_price) == "€390.00" }
        assertEquals(app.getString(R.string.total), text(R.id.fragment_recap_price_label))
        assertTrue(texts().toString(), texts().any { "Bergen" in it })

        click(R.id.fragment_recap_second_button) // Add to cart
        await { app.getString(R.string.sentence_added_to_cart) in texts() }
        assertEquals(1, DataManager.cart().items().blockingFirst().size)
        click(R.id.fragment_recap_first_button) // See the cart
        await { activity is CartActivity && "Bergen × 1" in texts() }
    }

    @Test
    fun inListModeTheTotalIsTheCheckedProductsOne(): Unit = with(host) {
        openRecap(R.string.configurator_button_add_to_cart)
        await { text(R.id.fragment_recap_price) == "€390.00" }
        // A project of two Bergens: the recap lists both, checked, and totals them.
        val state = AppContext.instance().session.projectState
        val bergen = state.project.basicConfigurations().single()
        state.project.addConfiguration(Configuration().apply { setFurniture(bergen.furniture()); setStructure(bergen.structure()) })
        val recap = (activity as ActivityHost).getController(ControllerInstanceKey.RECAP_CART) as RecapController
        recap.initFromState(state)
        recap.notifyUpdateView()
        val boxes = { recapViews(activity.findViewById(R.id.fragment_recap_container)).filterIsInstance<CheckBox>() }
        await { boxes().size == 2 && text(R.id.fragment_recap_price) == "€780.00" }
        // Unchecking one leaves the other's price.
        boxes()[1].performClick()
        await { text(R.id.fragment_recap_price) == "€390.00" }
        // An item's details, then the back button's list mode: the list again.
        var item = boxes()[0] as View
        while (!item.hasOnClickListeners() || item is CheckBox) item = item.parent as View
        item.performClick()
        await { boxes().isEmpty() && activity.findViewById<View>(R.id.fragment_recap_backtolist).isShown }
        click(R.id.fragment_recap_backtolist)
        await { boxes().size == 2 }
    }

    @Test
    fun theSendButtonMailsTheProjectInOneStepAndKeepsItAmongTheProjects(): Unit = with(host) {
        LocalSettings.putValue(app, "PROJECT_OUTPUT_MODE", "MAIL")
        openRecap(R.string.configurator_button_direct_send, oneStep = true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT)!!.contains("Bergen"))
        assertEquals(null, recap())
        // MAIL adds the project to the user's projects.
        await { DataLayer.AppContext.projectData().getProjects(true, null).toList().blockingGet().isNotEmpty() }
    }

    @Test
    fun theSendRecapMailsTheRecapAndSendsTheQuoteWithTheForm(): Unit = with(host) {
        LocalSettings.putValue(app, "PROJECT_OUTPUT_MODE", "CONNECTOR")
        openRecap(R.string.configurator_button_direct_send)
        fillQuoteForm()

        // The main send hands the text recap to the mail application.
        tap(app.getString(R.string.send_by_mail))
        val chooser = shadowOf(app).nextStartedActivity
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT)!!.contains("Bergen"))

        // The secondary one sends the quote, to the store chosen in the form.
        tap(app.getString(R.string.generate_quote))
        await { StandInServer.receivedQuotes().isNotEmpty() }
        val number = StandInServer.receivedQuotes().keys.single()
        await { app.getString(R.string.sentence_quote_sent, number) in texts() }
        assertEquals(
            """{"login":"","password":"","store":"lyon@example.com","products":[{"reference":"BE-2","quantity":1}]}""",
            StandInServer.receivedQuotes().values.single(),
        )
    }

    @Test
    fun inTheLinkModeTheSellerListTakesTheSecondButton(): Unit = with(host) {
        LocalSettings.putValue(app, "PROJECT_OUTPUT_MODE", "CONNECTOR")
        DirectSendHelper.directSendMode = DirectSendHelper.DirectSendMode.LINK
        openRecap(R.string.configurator_button_direct_send)
        fillQuoteForm()
        assertEquals(app.getString(R.string.seller_list), text(R.id.fragment_recap_second_button))
        // Two buttons share the row: the main send and the seller list.
        assertEquals(2f, activity.findViewById<android.widget.LinearLayout>(R.id.fragment_recap_buttons_cart).weightSum)
    }

    @Test
    fun theWebQuoteFormOpensWhereTheOutputModeSaysSo(): Unit = with(host) {
        LocalSettings.putValue(app, "PROJECT_OUTPUT_MODE", "WEBVIEW_FORM")
        openRecap(R.string.configurator_button_direct_send)
        fillQuoteForm()
        tap(app.getString(R.string.request_quote))
        await { activity is WebViewFormActivity }
        val url = shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertTrue(url, url.endsWith("?product_ref=Armchair+-+BE-2+-+Bergen&color_ref="))
    }

    @Test
    fun theWebCartLoadsTheBuyPageWithTheQuoteAndGoesBackAndForward(): Unit = with(host) {
        LocalSettings.putValue(app, "PROJECT_OUTPUT_MODE", "WEBVIEW_CART")
        openRecap(R.string.configurator_button_direct_send)
        fillQuoteForm()
        tap(app.getString(R.string.buy))
        await { activity.findViewById<WebView>(R.id.webview) != null }
        val web = shadowOf(activity.findViewById<WebView>(R.id.webview))
        assertEquals(ModelConfiguration.buyUrl, web.lastLoadedUrl)
        assertEquals(
            """javascript:receiveQuote('{"products":[{"reference":"BE-2","quantity":1}],"origin":"burov"}')""",
            web.lastEvaluatedJavascript,
        )
        // The page led to another: the arrows walk the history.
        web.pushEntryToHistory(ModelConfiguration.buyUrl)
        web.pushEntryToHistory(ModelConfiguration.buyUrl + "/delivery")
        click(R.id.webview_previous)
        click(R.id.webview_next)
        assertEquals(1, web.goBackInvocations)
        assertEquals(1, web.goForwardInvocations)
    }
}
