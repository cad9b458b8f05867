package com.talrerel.osmose.core.controller.controllers.configurator.managers

/** The AR session's states, which the configurator's guidance follows. */
object ArStateManager {
    /** Where the AR session is. */
    enum class State { NOT_STARTED, AR_INITIALIZING, AR_READY }
}
