/*
 * Maps a ProjectOutputMode and a purpose, the label of a button or of the send action, to a string
 * resource id, and turns that id into text through AppHelpers. getFlavorString only resolves the
 * id that getStringId picks. The BUTTON label also depends on the global
 * ModelConfiguration.isDirectSendWithoutRecapEnabled flag, while the SEND label depends on the
 * mode alone.
 */
package app.sender

import android.content.Context
import androidx.annotation.StringRes
import app.project.actions.ProjectOutputMode
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object SenderHelper {

    /**
     * Looks up the id chosen by getStringId with the given context, so callers get display text
     * rather than a resource id.
     */
    fun getFlavorString(context: Context, version: ProjectOutputMode, key: SenderStrings): String {
        return AppHelpers.getString(context, getStringId(version, key))
    }

    @StringRes
    fun getStringId(version: ProjectOutputMode, key: SenderStrings): Int {
        val idRequestQuoteByDefault = R.string.request_quote
        return when (key) {
            SenderStrings.BUTTON -> {
                // With direct send without recap on, each mode gets its own short button label;
                // otherwise only PRINT and WEBVIEW_CART keep their own labels and every other mode
                // shows the generic send label.
                if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                    when (version) {
                        ProjectOutputMode.MAIL,
                        ProjectOutputMode.MAIL_WITH_PDF,
                        ProjectOutputMode.QUOTE_FORM_WITH_PDF -> R.string.email
                        ProjectOutputMode.CART -> R.string.cart
                        ProjectOutputMode.SPI_FORM,
                        ProjectOutputMode.WEBVIEW_FORM,
                        ProjectOutputMode.CONNECTOR,
                        ProjectOutputMode.QUOTE_FORM -> R.string.quote
                        ProjectOutputMode.FURNITURE_LINK -> R.string.website
                        ProjectOutputMode.PRINT -> R.string.print
                        ProjectOutputMode.WEBVIEW_CART -> R.string.buy
                    }
                } else {
                    when (version) {
                        ProjectOutputMode.PRINT -> R.string.print
                        ProjectOutputMode.WEBVIEW_CART -> R.string.buy
                        else -> R.string.send
                    }
                }
            }
            SenderStrings.SEND -> {
                // This when has no else branch, so it must cover every ProjectOutputMode constant;
                // adding a constant to the enum stops compiling until it gets a branch here.
                when (version) {
                    ProjectOutputMode.MAIL,
                    ProjectOutputMode.MAIL_WITH_PDF,
                    ProjectOutputMode.QUOTE_FORM_WITH_PDF -> R.string.send_by_mail
                    ProjectOutputMode.CART -> R.string.add_to_cart
                    // SPI_FORM and WEBVIEW_FORM share the request-quote label held in
                    // idRequestQuoteByDefault.
                    ProjectOutputMode.SPI_FORM,
                    ProjectOutputMode.WEBVIEW_FORM -> idRequestQuoteByDefault
                    ProjectOutputMode.CONNECTOR -> R.string.generate_quote
                    ProjectOutputMode.QUOTE_FORM -> R.string.send_to_store
                    ProjectOutputMode.FURNITURE_LINK -> R.string.see_on_website
                    ProjectOutputMode.PRINT -> R.string.print
                    ProjectOutputMode.WEBVIEW_CART -> R.string.buy
                }
            }
        }
    }

    enum class SenderStrings {
        BUTTON,
        SEND
    }
}
