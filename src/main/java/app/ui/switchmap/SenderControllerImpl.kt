package app.ui.switchmap

import android.content.Intent
import android.text.Html
import com.talrerel.osmose.android.util.AppHelpers
import androidx.annotation.IdRes
import api.connexion.Api
import app.analytics.events.AppContextHolder
import app.configurator.launch.SubscriptionHelper
import app.item.factory.DataLayer.AppContext
import app.platform.client.android.activities.controllers.CartController
import app.project.actions.ProjectOutputMode
import app.settings.BaseController.ControllerInstanceKey
import app.settings.RecapController.HtmlRecapGenerationInfo
import app.settings.RecapController.RecapFormat
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.WebViewCart
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import core.errors.ErrorMessage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * The sender controller of a screen: bound to the screen that starts it, it sends the recap
 * lines it is given the way a [ProjectOutputMode] says: a mail, the quote service, the web quote
 * form, the web cart or the cart.
 */
class SenderControllerImpl : BaseControllerImpl(ControllerInstanceKey.SENDER_IN_ACTIVITY), SenderController {

    /** The lines being sent, read by the web cart page once it loads. */
    var currentData: List<ProjectRecapView>? = null

    /** The values of the sender form filled for the next send, or null. */
    var savedFormResult: SenderFormResult? = null

    /** How the screen shows the sender's fragments, and where (the web cart's container). */
    private var displayMode = BaseFragment.DisplayMode.NORMAL

    @IdRes
    private var containerId: Int = android.R.id.content

    private val subscriptions = SubscriptionHelper()

    /** Sets how the sender's fragments show on the screen and the container they go into. */
    fun initController(displayMode: BaseFragment.DisplayMode, @IdRes containerId: Int) {
        this.displayMode = displayMode
        this.containerId = containerId
    }

    /**
     * Sends [items] as [mode] says, with the values of [form] (or of [savedFormResult]) for the
     * mails and quotes.
     */
    fun send(mode: ProjectOutputMode, items: List<ProjectRecapView>, form: SenderFormResult? = savedFormResult) {
        currentData = items
        when (mode) {
            // No PDF is written: the PDF modes mail the recap without it.
            ProjectOutputMode.MAIL, ProjectOutputMode.MAIL_WITH_PDF -> sendMail(items, RecapFormat.HTML, form, null)
            // The quote form's mail goes to the store chosen in the form, with the user's contact.
            ProjectOutputMode.QUOTE_FORM, ProjectOutputMode.QUOTE_FORM_WITH_PDF, ProjectOutputMode.PRINT ->
                sendMail(items, RecapFormat.MAIL_USER_INFO_AFTER_INTRO, form, form?.stringValueOf(SenderFormField.STORE))
            ProjectOutputMode.CONNECTOR -> sendQuote(
                AppContextHolder.quoteGenerator().generateEcolixQuoteData(
                    items,
                    null,
                    LocalSettings.getString(activity(), ECOLIX_LOGIN) ?: "",
                    LocalSettings.getString(activity(), ECOLIX_PASSWORD) ?: "",
                    form?.stringValueOf(SenderFormField.STORE) ?: "",
                )
            )
            ProjectOutputMode.SPI_FORM -> sendQuote(
                AppContextHolder.quoteGenerator().generateSPIQuoteData(
                    items,
                    form ?: SenderFormResult(),
                    LocalSettings.getString(activity(), ECOLIX_LOGIN) ?: "",
                ) { java.util.Base64.getEncoder().encodeToString(it.readBytes()) }
            )
            ProjectOutputMode.WEBVIEW_FORM ->
                WebViewFormActivity.launch(activity(), AppContextHolder.quoteGenerator().generateWebFormParameters(items))
            ProjectOutputMode.WEBVIEW_CART -> WebViewCart.show(ControllerInstanceKey.SENDER_IN_ACTIVITY, activity(), containerId)
            ProjectOutputMode.CART -> (activity() as app.activities.ActivityHost)
                .let { it.getController(ControllerInstanceKey.CART_IN_ACTIVITY) as CartController }
                .addToCart(subscriptions, Action { tell(activity().getString(R.string.sentence_added_to_cart)) }, ErrorMessageBar, items, null, false)
            // The product's web page opens from the configurator's web button: nothing to send.
            ProjectOutputMode.FURNITURE_LINK -> Unit
        }
    }

    /** Makes the steps of [process]. */
    fun processManager(process: ProcessManagers): ProcessManager = ProcessManager()

    /** Runs [step], a step of [process]. */
    fun executeProcessStep(step: Action, process: ProcessManagers) = step.run()

    /** The processes the sender runs in steps. */
    enum class ProcessManagers {
        /** The direct send in one step: the send, then what follows it. */
        DIRECT_SEND,
    }

    /** Makes the steps of a process. */
    inner class ProcessManager {
        /** The step sending [currentData] as [mode], then running [onSent] and [onDone] in order. */
        fun create(mode: ProjectOutputMode, onSent: ProcessCallback, onDone: ProcessCallback): Action = Action {
            send(mode, currentData.orEmpty())
            onSent.onStep()
            onDone.onStep()
        }
    }

    /** Hands the recap of [items], written as [format], to the user's mail application, to [recipient] if any. */
    private fun sendMail(items: List<ProjectRecapView>, format: RecapFormat, form: SenderFormResult?, recipient: String?) {
        val recap = AppContext.recapController().generateRecap(
            items,
            HtmlRecapGenerationInfo(format, intro = true, courtesy = true, senderForm = form),
        )
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_SUBJECT, recap.title)
        if (recap.html != null) {
            intent.type = "text/html"
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(recap.html, Html.FROM_HTML_MODE_LEGACY))
            intent.putExtra(Intent.EXTRA_HTML_TEXT, recap.html)
        } else {
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, recap.text)
        }
        recipient?.takeIf { it.isNotBlank() }?.let { intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
        activity().startActivity(Intent.createChooser(intent, activity().getString(R.string.send_by_mail)))
    }

    /** Sends [quote] to the quote service, then tells the user of its number or of the error. */
    private fun sendQuote(quote: Map<String, Any?>) {
        subscriptions.add(QUOTE_SUBSCRIPTION) {
            Api.sendQuote(quote)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { id -> tell(activity().getString(R.string.sentence_quote_sent, id)) }, ErrorMessageBar)
        }
    }

    /** Tells the user [text] in the screen's message bar. */
    private fun tell(text: String, isError: Boolean = false) = AppHelpers.showMessage(activity(), text, isError = isError)

    /** Tells the user of a failed send. */
    private val ErrorMessageBar = Consumer<Throwable> {
        ErrorMessage.fromThrowable(it).reporter.report()
        if (isReady()) tell(activity().getString(R.string.sentence_send_failed, ErrorMessage.fromThrowable(it).message), isError = true)
    }

    override fun unbind() {
        subscriptions.unsubscribeAll()
        super.unbind()
    }

    private companion object {
        const val QUOTE_SUBSCRIPTION = "SenderQuoteSubscription"

        /** The settings holding the Ecolix account the quotes are made on. */
        const val ECOLIX_LOGIN = "ECOLIX_LOGIN"
        const val ECOLIX_PASSWORD = "ECOLIX_PASSWORD"
    }
}
