package app.sender

import android.content.Context
import android.util.TypedValue
import app.analytics.events.AppContextHolder
import app.project.actions.ProjectOutputMode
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

    enum class DirectSendMode {
        DISABLED,
        ENABLED,
        LINK
    }
}
