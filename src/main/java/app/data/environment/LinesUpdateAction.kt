package app.data.environment

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import text.lines.Lines

/**
 * [Function0] to update the lines of a capture, depending on the given lines.
 *
 * @property environmentData data_layer used to save the capture.
 * @property lines lines to apply.
 * @property capture capture to modify.
 */
class LinesUpdateAction(
    private val environmentData: EnvironmentData,
    private val lines: Lines,
    private val capture: BaseCapture
) : Function0<Unit> {
    override fun invoke() {
        // A null or empty string is stored as null, so the capture never holds empty lines text.
        // Saving in LINES mode writes only the lines.
        val data = if (lines.linesAsString != null && lines.linesAsString.isNotEmpty()) lines.linesAsString else null
        capture.lines = data

        /*
         * Now, we save the lines of the capture.
         */
        environmentData.updateBaseCapture(capture, EnvironmentData.CaptureSavingMode.LINES)
    }
}
