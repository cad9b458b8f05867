package listeners

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.talrerel.osmose.core.config.AppSettings

/**
 * The buttons of the AR marker's guidance: [action] 0 is the back button, which runs [target]
 * (the action hiding the marker's actions); 1 is the print button, which opens the marker's
 * address (to print it) from [target], a context.
 */
class TutorialClickListener(private val action: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> @Suppress("UNCHECKED_CAST") (target as () -> Unit).invoke()
            1 -> AppSettings.marker().url.takeIf { it.isNotEmpty() }?.let { url ->
                (target as Context).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            else -> throw IllegalArgumentException("Unsupported tutorial action $action")
        }
    }
}
