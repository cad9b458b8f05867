/*
 * Fills the showcase's inflated custom layout: it renders the stored text as HTML in the main text
 * view and makes the close button hide the owning ShowCase's overlay.
 */
package ui.views.support

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.burov.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

internal class ShowCaseInflateListener(
    private val owner: ShowCase,
    private val text: String
) : OnViewInflateListener {
    override fun onViewInflated(view: View) {
        // The cast requires the inflated layout to hold a TextView with this id.
        val textView = view.findViewById<View>(R.id.showcase_main_text) as TextView
        // The text is HTML (line breaks, the FAQ's link), and its links open.
        textView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        textView.movementMethod = LinkMovementMethod.getInstance()
        val closeView = view.findViewById<View>(R.id.showcase_close_button)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                owner.showCaseView.hide()
            }
        })
    }
}
