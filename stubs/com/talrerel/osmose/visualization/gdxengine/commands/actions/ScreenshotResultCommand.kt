/** Stand-in for the 3D engine's ScreenshotResultCommand: tells the scene how a capture ended. */
package com.talrerel.osmose.visualization.gdxengine.commands.actions

import com.talrerel.osmose.visualization.gdxengine.capture.result.ScreenshotResultImpl
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

/** Hands the capture's result to the scene, which leaves screenshot mode. */
class ScreenshotResultCommand(state: CommandService.CommandState) : CommandService.Command(state) {
    /** The result handed over, once set. */
    var result: ScreenshotResultImpl? = null
        private set

    /** Sets the result to hand over. */
    fun setResult(result: ScreenshotResultImpl) {
        this.result = result
    }

    override fun run() {
        CommandService.leaveScreenshotMode()
    }
}
