/** Stand-in for the 3D engine's TakeScreenshotCommand: captures the 3D view into a pixmap. */
package com.talrerel.osmose.visualization.gdxengine.commands.actions

import android.graphics.Bitmap
import android.graphics.Canvas
import app.visualization.Engine3d
import com.talrerel.osmose.visualization.gdxengine.capture.result.ViewPixmap
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

/**
 * Draws the 3D view into a bitmap and hands it, as a pixmap, to CommandService.screenshotResults;
 * the scene then leaves screenshot mode. Without a view nothing is captured.
 */
class TakeScreenshotCommand(state: CommandService.CommandState) : CommandService.Command(state) {
    override fun run() {
        val view = Engine3d.view ?: return
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        CommandService.deliver(ViewPixmap.of(bitmap))
        CommandService.leaveScreenshotMode()
    }
}
