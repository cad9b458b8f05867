/*
 * Process-wide setup object built once through the companion's SingletonHolderWithInit. The first
 * get(context) runs createSdk, and the constructor copies the companion's custom overrides into
 * their holders, then initialises settings and analytics. Overrides must be assigned before that
 * first get, because the holders are never updated when the companion fields change later.
 */
package app.sdk

import android.content.Context
import app.analytics.events.Analytics
import app.analytics.events.AppContextHolder
import app.analytics.events.AppInterface
import app.collections.IoUtils
import app.sdk.debug.CustomDebug
import app.sdk.debug.DebugHolder
import app.sdk.implementation.DefaultAppInterface
import app.sdk.preferences.CustomPreferences
import com.talrerel.common.android.settings.LocalSettings
import app.sdk.strings.CustomStrings
import app.sdk.strings.StringsHolder
import app.sdk.ui.messages.CustomMessages
import app.sdk.ui.messages.MessagesHolder
import app.toolkit.cache.SingletonHolderWithInit

class Sdk private constructor(context: Context, appImplementation: AppInterface) {

    init {
        IoUtils.register(ImplementationFactory)
        DebugHolder.customDebug = customDebug
        StringsHolder.customStrings = customStrings
        LocalSettings.init(context)
        MessagesHolder.customMessages = customMessages
        // Both analytics entry points receive the same implementation, either
        // customAppImplementation or the default built from the application context.
        AppContextHolder.AnalyticsTracker.init(appImplementation)
        Analytics.initialize(appImplementation)
    }

    companion object : SingletonHolderWithInit<Sdk, Context>({ Sdk.createSdk(it) }) {
        var IS_DEBUG: Boolean = false

        var customDebug: CustomDebug? = null
        var customStrings: CustomStrings? = null
        var customPreferences: CustomPreferences? = null
        var customMessages: CustomMessages? = null
        var customAppImplementation: AppInterface? = null

        internal fun createSdk(context: Context): Sdk {
            // The application context replaces whatever context was passed, for both settings and
            // the default app interface.
            val applicationContext = context.applicationContext!!
            return Sdk(
                context = applicationContext,
                appImplementation = customAppImplementation ?: DefaultAppInterface(applicationContext)
            )
        }
    }
}
