package com.talrerel.osmose.core.model.objects.runtime.environments

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * The white page picture a project's scene is placed on.
 */
class WhitePageCaptures {
    private var capture: WhitePageCapture? = null

    /** True when no white page picture is set. */
    val isEmpty: Boolean
        get() = capture == null

    /** The white page picture, or null. */
    fun capture(): WhitePageCapture? = capture

    /** Sets the white page picture. */
    fun set(capture: WhitePageCapture?) {
        this.capture = capture
    }

    /** Removes the white page picture. */
    fun clear() {
        capture = null
    }

    /** Takes [capture] as the white page picture when there is one. */
    fun merge(capture: WhitePageCapture?) {
        if (capture != null) this.capture = capture
    }
}
