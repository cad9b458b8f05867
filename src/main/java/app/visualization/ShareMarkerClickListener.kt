/*
 * On click, builds an HTML email that holds a link to the marker URL and starts a send activity
 * for it.
 */
package app.visualization

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import com.talrerel.osmose.core.config.AppSettings
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R

class ShareMarkerClickListener(
    val holder: VisualizationMainFragmentView.CenterView,
    val activity: Activity
) : View.OnClickListener {
    public override fun onClick(view: View) {
        // This is a SEND intent with mailto data, but setType below clears that data, so matching
        // uses only the text/html type.
        val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        emailIntent.setType("text/html")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppHelpers.getString(holder, R.string.print_marker))
        val sb = StringBuilder(300)
        // The link target is the marker URL, and the link text is the displayed marker URL.
        sb.append("<a href=\"").append(AppSettings.markerUrl()).append("\">")
            .append(AppSettings.marker().displayedMarkerUrl).append("</a>")
        // Android N and later take the flags argument, and older versions use the single-argument
        // form.
        val msg: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(sb.toString())
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg)
        activity.startActivity(emailIntent)
    }
}
