/*
 * Shows the cart screen, which hosts the cart fragment and an empty-cart menu item. Choosing that
 * item opens a confirmation dialog whose listener is the cart controller, so the controller
 * handles the user's answer. The activity uses the CART section theme. It also asks its base class
 * to start both the cart and sender controllers.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.osmose.android.activities.BaseActivity
import app.platform.client.android.activities.controllers.CartController
import app.platform.client.android.activities.dialogs.common.ConfirmationDialog
import app.platform.client.android.helpers.tracking.ScreenTracker
import app.settings.BaseController.ControllerInstanceKey
import app.platform.client.android.views.screens.ScreenTheme
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.fragments.CartFragment
import com.talrerel.osmose.android.burov.R

/** Cart activity. */
class CartActivity : BaseActivity() {
  /**
   * Creates this activity.
   *
   * @param savedInstanceState Saved Instance State.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.cart)
    // The fragment restored after recreation is reused, so no duplicate cart fragment is added.
    var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
    if (fragment == null) {
      fragment = CartFragment.newInstance()
      super.addFragment(fragment, FRAGMENT_TAG)
    }
    setMenu(R.menu.cart)
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    if (item.itemId == R.id.menu_empty_cart) {
      // The cast depends on getStartedControllers adding CART_IN_ACTIVITY, so the controller
      // exists for this key.
      val controller =
        getController(ControllerInstanceKey.CART_IN_ACTIVITY) as CartController
      // The empty_cart string is passed twice, followed by the empty string, all resolved through
      // the controller.
      val deleteAllCart = ConfirmationDialog.newInstance(
        true,
        AppHelpers.getString(controller, R.string.empty_cart),
        AppHelpers.getString(controller, R.string.empty_cart),
        AppHelpers.getString(controller, R.string.empty),
      )
      deleteAllCart.setListener(controller.confirmationListener)
      // The dialog is shown on the controller's activity with the DELETE_ALL tag, so it can be
      // found again by that tag.
      deleteAllCart.show(
        controller.activity().supportFragmentManager,
        CartController.DialogType.DELETE_ALL.tag(controller),
      )
      // Returning true marks the item as handled; any other item goes to the base class.
      return true
    }
    return super.onMenuItemClick(item)
  }

  override fun onResume() {
    super.onResume()
    ScreenTracker.track(ScreenTracker.Screen.CART)
  }

  override fun onStart() {
    // The theme is set before super.onStart, as in the other activities.
    setScreenTheme(ScreenTheme.forSection(ScreenTheme.Section.CART))
    super.onStart()
  }

  /**
   * The base list is extended with the cart controller and the sender controller.
   */
  override fun getStartedControllers(): MutableList<ControllerInstanceKey> {
    val result = super.getStartedControllers()
    result.add(ControllerInstanceKey.CART_IN_ACTIVITY)
    result.add(ControllerInstanceKey.SENDER_IN_ACTIVITY)
    return result
  }

  companion object CartLauncher {
    /** Cart fragment tag. */
    private const val FRAGMENT_TAG = "cart_fragment_tag"

    /**
     * Only builds the intent; the caller has to start it.
     */
    fun createIntent(parent: Activity) = Intent(parent, CartActivity::class.java)
  }
}
