package com.talrerel.osmose.core.model.objects.runtime.environments

import com.talrerel.osmose.core.model.objects.server.ServerCapture

/**
 * The capture given by the server that a project's scene is placed on.
 */
class ServerCaptures {
    private var capture: ServerCapture? = null

    /** True when no server capture is set. */
    val isEmpty: Boolean
        get() = capture == null

    /** The server capture, or null. */
    fun capture(): ServerCapture? = capture

    /** Sets the server capture. */
    fun set(capture: ServerCapture?) {
        this.capture = capture
    }
}
