package com.talrerel.osmose.core.controller.controllers

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.activities.ActivityHost
import app.settings.BaseController
import app.settings.BaseController.ControllerInstanceKey

/**
 * Base of the controllers: keeps the screen the controller is bound to, between [bind] and
 * [unbind]. The lifecycle calls and the state keeping do nothing unless a controller needs them.
 *
 * @property instanceKey the placement the controller was made for, null for the controllers made
 * outside a screen's registry.
 */
abstract class BaseControllerImpl(val instanceKey: ControllerInstanceKey? = null) : BaseController {

    private var host: ActivityHost? = null

    /**
     * The activity the controller is bound to.
     *
     * @throws IllegalStateException when the controller is not bound.
     */
    fun activity(): FragmentActivity =
        host as FragmentActivity? ?: throw IllegalStateException("Controller $instanceKey is not bound to an activity")

    /**
     * The screen the controller is bound to.
     *
     * @throws IllegalStateException when the controller is not bound.
     */
    val activityHost: ActivityHost
        get() = host ?: throw IllegalStateException("Controller $instanceKey is not bound to an activity")

    /** Keeps [activity] as the screen of the controller. */
    override fun bind(activity: ActivityHost) {
        host = activity
    }

    /** Lets go of the screen. */
    override fun unbind() {
        host = null
    }

    /** Ready while bound to a screen. */
    override fun isReady(): Boolean = host != null

    override fun onStart() = Unit

    override fun onResume() = Unit

    override fun onPause() = Unit

    override fun onStop() = Unit

    override fun saveState(aBundle: Bundle) = Unit

    override fun restoreState(aBundle: Bundle) = Unit
}
