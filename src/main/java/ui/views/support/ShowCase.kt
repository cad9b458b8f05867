package ui.views.support

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.internal.AndroidProperties
import me.toptas.fancyshowcase.internal.FocusedView
import me.toptas.fancyshowcase.internal.Properties
import app.sender.ColorResolver
import app.sender.ViewHelper

/** Overlays a helpful text over a target view.
 *
 */
internal class ShowCase(
    activity: Activity, target: View?, @LayoutRes showcaseId: Int,
    @StringRes mainText: Int, helpId: String
) {
    /**
     * Assigned as the last step of init; listeners created earlier read it only later, from
     * callbacks.
     */
    lateinit var showCaseView: FancyShowCaseView

    init {
        val text: String = AppHelpers.getString(activity, mainText)
        // The displayed text is the resolved string plus the optional FAQ suffix.
        val mainText: String = addFaqToText(
            activity,
            text
        )
        val configuration: Properties = Properties()
        val labelSettings: AndroidProperties = AndroidProperties()
        if (target != null) {
            configuration.focusedView = FocusedView(target)
        }
        configuration.customViewRes = showcaseId
        // Both listeners keep a reference to this ShowCase.
        configuration.viewInflateListener = ShowCaseInflateListener(this, mainText)
        configuration.dismissListener = ShowCaseDismissListener(this, helpId)
        configuration.backgroundColor = ColorResolver.getColor(activity, R.color.showcase_dim)
        configuration.closeOnTouch = false
        configuration.focusBorderSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, activity.resources.displayMetrics).toInt()
        configuration.focusBorderColor = ColorResolver.getColor(activity, R.color.grey_500_alpha)
        configuration.title = mainText
        labelSettings.spannedTitle = null
        showCaseView = FancyShowCaseView(activity, configuration, labelSettings, null)
        showCaseView.show()
    }

    companion object {
        /**
         * The FAQ message is added after two HTML line breaks, and only when it is non-empty. For
         * example, "Tap" becomes "Tap<br/><br/>" followed by the message.
         */
        fun addFaqToText(context: Context, text: String): String {
            val completeHelpString = StringBuilder(text)
            val faqUrl: String = AppHelpers.getString(context, R.string.faq_message)
            if (faqUrl.isNotEmpty()) {
                completeHelpString.append("<br/><br/>")
                completeHelpString.append(faqUrl)
            }
            return completeHelpString.toString()
        }

        /** Display the actual [ShowCase] after being sure that the anchor target
         * has been laid out.
         *
         * @param activity the parent [Activity].
         * @param target   the target view.
         * @param showcaseId the id of the layout to inflate.
         * @param mainText the main text to display.
         * @param helpId the help id.
         */
        fun show(
            activity: Activity, target: View?, @LayoutRes showcaseId: Int,
            @StringRes mainText: Int, helpId: String
        ) {
            // A null target has no layout to wait for, so the ShowCase is built at once.
            if (target == null || ViewCompat.isLaidOut(target)) {
                /* Already laid out. */
                ShowCase(activity, target, showcaseId, mainText, helpId)
            } else {
                /* Wait for the target to be laid out first. */
                ViewHelper.runWhenLaidOut(target) {ShowCase(activity, target, showcaseId, mainText, helpId)}
            }
        }
    }
}
