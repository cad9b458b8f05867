/*
 * Reports whether the ANTIALIAS_ACTIVATION feature flag is enabled for a given context.
 */
package app.chooser.controller

import android.content.Context
import com.talrerel.common.android.settings.LocalSettings

internal class AntialiasActivationReader : (Context) -> Any? {
    override fun invoke(context: Context) =
        LocalSettings.FeatureFlags.isEnabled(context, "ANTIALIAS_ACTIVATION")
}
