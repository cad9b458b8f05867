/*
 * Shows the cart button only when the cart is enabled in the app config and the cart-in-more
 * resource flag matches expected.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer
import com.talrerel.osmose.android.burov.R

/**
 * input resources
 * returns if this button should display
 */
internal class CartInMoreVisible(
    private val expected: Boolean
) : Function1<Resources, Boolean> {
    /**
     * Because of &&, the resource flag is read only when the cart is enabled.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = DataLayer.AppContext.config().isCartEnabled() &&
            ButtonsManager.readBoolean(resources, R.bool.configurator_menu_cart_in_more) == expected
}
