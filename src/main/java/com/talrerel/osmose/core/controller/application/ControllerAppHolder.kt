package com.talrerel.osmose.core.controller.application

import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import java.util.Collections
import java.util.WeakHashMap

/**
 * Holds the application as the controllers see it: the fragments shown register with it, and a
 * refresh of parts of the content reaches each of them.
 */
object ControllerAppHolder {

    private val app = object : ControllerApp {
        private val fragments: MutableSet<BaseFragment<*>> = Collections.newSetFromMap(WeakHashMap())

        override fun register(fragment: BaseFragment<*>) {
            fragments.add(fragment)
        }

        override fun unregister(fragment: BaseFragment<*>) {
            fragments.remove(fragment)
        }

        override fun refresh(vararg refreshables: ControllerApp.Refreshable) {
            fragments.toList().forEach { it.refreshContent(*refreshables) }
        }

        /** Shows the error [message] on the configurator's screen. */
        override fun show(message: String) {
            ConfiguratorControllerImpl.instance.showError(message, null)
        }

        /** Has the screens that show [destination] show it again, with what changed. */
        override fun navigate(destination: ControllerApp.Destination) {
            AppContextHolder.AnalyticsTracker.listener().refresh(destination)
        }
    }

    /** The application as the controllers see it. */
    @JvmStatic
    fun get(): ControllerApp = app
}
