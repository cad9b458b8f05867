/** Stand-in for the 3D engine's ScreenshotResultImpl: the result of a capture, a pixmap or none. */
package com.talrerel.osmose.visualization.gdxengine.capture.result

import com.badlogic.gdx.graphics.Pixmap

/** A capture's result: its [pixmap], null for none. */
class ScreenshotResultImpl(val pixmap: Pixmap?) {
    companion object {
        /** The result of a capture that gave nothing. */
        @JvmStatic
        fun none(): ScreenshotResultImpl = ScreenshotResultImpl(null)
    }
}
