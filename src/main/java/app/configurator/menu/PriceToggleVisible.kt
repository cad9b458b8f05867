/*
 * Shows the price toggle purely from a boolean resource; no app config is consulted.
 */
package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.android.burov.R

internal object PriceToggleVisible : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        return ButtonsManager.readBoolean(resources, R.bool.enable_configurator_price_toggle)
    }
}
