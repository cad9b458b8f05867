package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.settings.BaseController.ControllerInstanceKey
import home.fragment.buttons.HomeFragment

/**
 * The main screen of the catalogue, opened once the catalogue is downloaded: it shows the home
 * screen, whose controller it keeps.
 */
class CatalogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A home fragment restored with the screen is kept rather than added again.
        if (supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) == null) {
            addFragment(HomeFragment(), HOME_FRAGMENT_TAG)
        }
    }

    override fun getStartedControllers(): MutableList<ControllerInstanceKey> {
        val result = super.getStartedControllers()
        result.add(ControllerInstanceKey.HOME)
        return result
    }

    /** Opens the catalogue screen. */
    class Launcher {
        /** Starts the catalogue screen on its home page, from [context]. */
        fun start(context: Context) {
            context.startActivity(Intent(context, CatalogActivity::class.java))
        }
    }

    companion object {
        private const val HOME_FRAGMENT_TAG = "home_fragment_tag"

        /** The launcher of the screen. */
        @JvmField
        val launcher = Launcher()
    }
}
