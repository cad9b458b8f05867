/*
 * Shows a screen that hosts the barcode fragment under a fixed tag, with back navigation. It
 * reports itself to CurrentActivityHolder on resume and stop, and it asks its base class to also
 * start the BARCODES controller. Other activities open it through startBarcodeDetection, which
 * checks permissions before launching it.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.osmose.android.activities.BaseActivity
import app.platform.client.android.helpers.CurrentActivityHolder
import app.platform.client.android.helpers.tracking.ScreenTracker
import app.settings.BaseController.ControllerInstanceKey
import app.platform.sdk.base.permissions.checks.PermissionChecker
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.burov.R

class BarcodeActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // After recreation the fragment manager restores the fragment under this tag, so a new one is
    // added only when none is found.
    var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
    if (fragment == null) {
      fragment = BarCodeFragment.newInstance()
      super.addFragment(fragment, FRAGMENT_TAG)
    }
    setTitle(R.string.qrcode)
    setNavigationMode(BaseActivity.NavigationMode.BACK)
  }

  override fun onResume() {
    super.onResume()
    CurrentActivityHolder.onResumed(this)
    ScreenTracker.track(ScreenTracker.Screen.QRCODE)
  }

  override fun onStart() {
    // The theme is set before super.onStart; null is passed, so no section theme is given.
    setScreenTheme(null)
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
    CurrentActivityHolder.onStopped(this)
  }

  /**
   * The base list is extended rather than replaced, so the base controllers still start.
   */
  override fun getStartedControllers(): MutableList<ControllerInstanceKey> {
    val result = super.getStartedControllers()
    result.add(ControllerInstanceKey.BARCODES)
    return result
  }

  companion object BarcodeLauncher {
    const val FRAGMENT_TAG = "barcode_fragment_tag"

    fun startBarcodeDetection(origin: Activity) {
      val startBarcodeAction = {
        val intent = Intent(origin, BarcodeActivity::class.java)
        origin.startActivity(intent)
      }
      // When the checker returns true the activity starts at once; otherwise launching is left to
      // the checker, which was given the same action.
      if (PermissionChecker.checkPermissions(origin, startBarcodeAction)) {
        startBarcodeAction()
      }
    }
  }
}
