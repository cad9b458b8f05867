package app.sender

import android.content.Context
import android.util.TypedValue
import app.analytics.events.AppContextHolder
import app.activities.ActivityHost
import app.project.actions.ProjectOutputMode
import app.settings.BaseController
import app.settings.RecapController
import app.ui.switchmap.SenderControllerImpl
import com.talrerel.osmose.android.burov.R

object DirectSendHelper {
    var directSendMode: DirectSendMode? = null
    private var mainDirectSend: ProjectOutputMode? = null
    /**
     * Null is a valid cached result, so separate flags record that a value was computed.
     */
    private var mainDirectSendInitialized: Boolean = false
    private var secondaryDirectSend: ProjectOutputMode? = null
    private var secondaryDirectSendInitialized: Boolean = false

    fun getDirectSendMode(context: Context): DirectSendMode {
        if (directSendMode == null) {
            // The mode is read once from the configured resource and cached
            val typedValue = TypedValue()
            // resolveRefs is true, so resourceId holds the id the configured value points to.
            context.resources.getValue(R.id.direct_sender_style_value, typedValue, true)
            directSendMode = when (typedValue.resourceId) {
                R.id.direct_sender_style_disabled -> DirectSendMode.DISABLED
                R.id.direct_sender_style_enabled -> DirectSendMode.ENABLED
                R.id.direct_sender_style_link -> DirectSendMode.LINK
                else -> DirectSendMode.DISABLED
            }
        }
        return directSendMode!!
    }

    fun isEnabled(context: Context): Boolean = getDirectSendMode(context) != DirectSendMode.DISABLED

    fun getMainDirectSend(context: Context): ProjectOutputMode? {
        if (!mainDirectSendInitialized) {
            mainDirectSend = when {
                // LINK also counts as enabled here.
                getDirectSendMode(context) != DirectSendMode.DISABLED -> {
                    val projectOutputMode = AppContextHolder.AnalyticsTracker.getProjectOutputMode()
                    // A mode whose enableMail() is true gives MAIL as main and that same mode as
                    // secondary.
                    if (projectOutputMode.enableMail()) ProjectOutputMode.MAIL
                    else projectOutputMode
                }
                else -> null
            }
            mainDirectSendInitialized = true
        }
        return mainDirectSend
    }

    fun getSecondaryDirectSend(context: Context): ProjectOutputMode? {
        if (!secondaryDirectSendInitialized) {
            secondaryDirectSend = when {
                // A secondary send exists only when there is a main one.
                getMainDirectSend(context) != null -> {
                    val projectOutputMode = AppContextHolder.AnalyticsTracker.getProjectOutputMode()
                    if (projectOutputMode.enableMail()) projectOutputMode
                    else null
                }
                else -> null
            }
            secondaryDirectSendInitialized = true
        }

        return secondaryDirectSend
    }

    /** Sends the recap's selection of the screen of [context] with the main direct send mode. */
    fun sendMain(context: Context) = send(context, getMainDirectSend(context)!!)

    /** Sends the recap's selection of the screen of [context] with the secondary direct send mode. */
    fun sendSecondary(context: Context) = send(context, getSecondaryDirectSend(context)!!)

    /**
     * Hands the lines selected in the send recap of the screen of [context], with the sender form
     * filled for it, to the screen's sender as [mode].
     */
    private fun send(context: Context, mode: ProjectOutputMode) {
        val host = context as ActivityHost
        val recap = host.getController(BaseController.ControllerInstanceKey.RECAP_SEND) as RecapController
        val sender = host.getController(BaseController.ControllerInstanceKey.SENDER_IN_ACTIVITY) as SenderControllerImpl
        sender.send(mode, recap.selectedViews(), recap.savedFormResult)
    }

    enum class DirectSendMode {
        DISABLED,
        ENABLED,
        LINK
    }
}
