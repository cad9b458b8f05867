package com.talrerel.osmose.android.activities

import app.client.mobile.android.logic.controllers.AlbumControllerImpl
import android.graphics.drawable.ColorDrawable
import android.app.AlertDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talrerel.osmose.android.burov.R
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.activities.ActivityHost
import app.settings.BaseController
import app.settings.BaseController.ControllerInstanceKey
import app.settings.BaseController.ControllerType
import app.settings.BarcodeControllerImpl
import app.settings.HomeControllerImpl
import product.controller.ProductControllerImpl
import app.platform.sdk.base.permissions.checks.PermissionChecker
import app.platform.client.android.views.screens.ScreenTheme
import com.talrerel.osmose.android.activities.controllers.CatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.help.AutomaticHelp
import java.util.Locale
import app.ui.switchmap.SenderControllerImpl
import cart.controller.CartControllerImpl
import app.chooser.controller.ChooserControllerImpl
import app.chooser.controller.MultiCatalogControllerImpl
import app.chooser.controller.VisualizationControllerImpl
import app.controller.recap.RecapControllerImpl
import com.talrerel.osmose.android.util.AppHelpers

/**
 * Base of the app's screens: the registry of the controllers its fragments use. A controller is
 * made on first request (those of [getStartedControllers] when the screen is made), bound to the
 * screen, follows its start, resume, pause and stop, keeps its state with the screen's, and is
 * unbound when the screen is destroyed.
 */
abstract class BaseActivity : AppCompatActivity(), ActivityHost {

    private val controllers = LinkedHashMap<ControllerInstanceKey, BaseController>()

    /** The controllers' states saved with the screen, by key name; used up as they are restored. */
    private var savedControllerStates: Bundle? = null
    private var started = false
    private var resumed = false

    /** The menu of the screen's actions, set by [setMenu]. */
    @MenuRes
    private var menuRes: Int? = null

    /**
     * The controllers made when the screen is made, before any fragment asks for them. None by
     * default: a screen adds the keys of its own.
     */
    open fun getStartedControllers(): MutableList<ControllerInstanceKey> = mutableListOf()

    /**
     * The controller of [key]: made on first request, given the state it saved with the screen,
     * bound to the screen and brought to the screen's started or resumed state.
     */
    override fun getController(key: ControllerInstanceKey): BaseController =
        controllers[key] ?: createController(key).also { controller ->
            controllers[key] = controller
            savedControllerStates?.getBundle(key.name)?.let(controller::restoreState)
            controller.bind(this)
            if (started) controller.onStart()
            if (resumed) controller.onResume()
        }

    /**
     * Shows the help of the screen [helpId], and remembers that it was shown: a fragment in front
     * that has its own help for [helpId] shows it (see [BaseFragment.openHelp]); else a dialog
     * shows the help text, the string resource named `help_` and [helpId] in lower case.
     */
    override fun displayHelp(helpId: String) {
        if (!openHelp(supportFragmentManager, helpId)) {
            val text = resources.getIdentifier("help_" + helpId.lowercase(Locale.ROOT), "string", packageName)
            AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, null).show()
        }
        AutomaticHelp.markDisplayed(this, helpId)
    }

    /** Shows the error [message] in the message bar, in the error colour. */
    override fun showError(message: String) {
        AppHelpers.showMessage(this, message, isError = true)
    }

    private var overlay: FrameLayout? = null

    /**
     * The overlay of the screen: a layer over its content (for the configurator's guidance and
     * tools), made on first use.
     */
    fun overlayContainer(): ViewGroup =
        overlay ?: FrameLayout(this).also {
            it.id = R.id.activity_overlay_container
            findViewById<ViewGroup>(android.R.id.content).addView(
                it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            overlay = it
        }

    /** The top banner of the content shown (the configurator's top bar), or null. */
    var topBanner: View? = null
        private set

    /** Takes [banner] as the top banner of the content shown. */
    fun attachTopBanner(banner: View) {
        topBanner = banner
    }

    /** Forgets the top banner of the content [owner] showed, when [owner] goes. */
    fun detachView(owner: Fragment) {
        if (topBanner != null && owner.view?.let { topBanner!!.rootView === it.rootView } != false) {
            topBanner = null
        }
    }

    /** Shows or hides the screen's action bar. */
    fun setToolbarVisible(visible: Boolean) {
        actionBar?.let { if (visible) it.show() else it.hide() }
    }

    /** Whether a resumed fragment of [manager], or of its fragments' own managers, opened its help [helpId]. */
    private fun openHelp(manager: FragmentManager, helpId: String): Boolean =
        manager.fragments.any { fragment ->
            (fragment.isResumed && (fragment as? BaseFragment<*>)?.openHelp(helpId) == true) ||
                openHelp(fragment.childFragmentManager, helpId)
        }

    /** Adds [fragment] under [tag], filling the screen's content. */
    protected open fun addFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, tag).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored fragments ask for their controllers while the super call restores them.
        savedControllerStates = savedInstanceState?.getBundle(CONTROLLER_STATES_KEY)
        super.onCreate(savedInstanceState)
        getStartedControllers().forEach { getController(it) }
    }

    override fun onStart() {
        super.onStart()
        started = true
        controllers.values.forEach { it.onStart() }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        controllers.values.forEach { it.onResume() }
    }

    override fun onPause() {
        resumed = false
        controllers.values.forEach { it.onPause() }
        super.onPause()
    }

    override fun onStop() {
        started = false
        controllers.values.forEach { it.onStop() }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val states = Bundle()
        for ((key, controller) in controllers) {
            states.putBundle(key.name, Bundle().also(controller::saveState))
        }
        outState.putBundle(CONTROLLER_STATES_KEY, states)
    }

    override fun onDestroy() {
        super.onDestroy()
        controllers.values.forEach { it.unbind() }
        controllers.clear()
    }

    /** Shows the items of the menu [menuRes] among the screen's actions. */
    fun setMenu(@MenuRes menuRes: Int) {
        this.menuRes = menuRes
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuRes?.let { menuInflater.inflate(it, menu) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        onMenuItemClick(item) || navigateBack(item) || super.onOptionsItemSelected(item)

    /** How the screen's bar leads out of the screen. */
    enum class NavigationMode {
        /** No way out in the bar. */
        NONE,

        /** The bar's up arrow goes back. */
        BACK,
    }

    private var navigationMode = NavigationMode.NONE

    /** Shows in the screen's bar the way out of [mode]. */
    fun setNavigationMode(mode: NavigationMode) {
        navigationMode = mode
        actionBar?.setDisplayHomeAsUpEnabled(mode == NavigationMode.BACK)
    }

    /** Goes back on a tap on the bar's up arrow, when the screen shows it; true when done. */
    private fun navigateBack(item: MenuItem): Boolean =
        (navigationMode == NavigationMode.BACK && item.itemId == android.R.id.home).also { if (it) onBackPressed() }

    /** The user's answer to a permission request: the permission checker runs what waited for it. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionChecker.onRequestPermissionsResult(requestCode, grantResults)
    }

    /** Handles a tap on [item] of the screen's menu; true when handled. None is by default. */
    open fun onMenuItemClick(item: MenuItem): Boolean = false

    /** Colours the screen's bars with [theme]; null keeps the colours of the window's style. */
    fun setScreenTheme(theme: ScreenTheme?) {
        theme ?: return
        val color = getColor(theme.barColor)
        window.statusBarColor = color
        actionBar?.setBackgroundDrawable(ColorDrawable(color))
    }

    private companion object {
        const val CONTROLLER_STATES_KEY = "CONTROLLER_STATES"

        /** The controller made for [key]. */
        fun createController(key: ControllerInstanceKey): BaseController =
            when (key.key()) {
                ControllerType.HOME -> HomeControllerImpl()
                ControllerType.BOOKMARKS -> ProductControllerImpl()
                ControllerType.BARCODES -> BarcodeControllerImpl()
                ControllerType.CATALOG -> CatalogControllerImpl(key)
                ControllerType.CART -> CartControllerImpl()
                ControllerType.SENDER -> SenderControllerImpl()
                ControllerType.VISUALIZATION -> VisualizationControllerImpl(key)
                ControllerType.RECAP -> RecapControllerImpl(key)
                ControllerType.MULTI_CATALOG -> MultiCatalogControllerImpl(key)
                ControllerType.ALBUM -> AlbumControllerImpl()
                ControllerType.CHOOSER_ACCESSORIES, ControllerType.CHOOSER_SHADES, ControllerType.CHOOSER_THEMES,
                ControllerType.CHOOSER_TARGETS -> ChooserControllerImpl(key)
                else -> throw IllegalArgumentException("No controller is made for $key")
            }
    }
}
