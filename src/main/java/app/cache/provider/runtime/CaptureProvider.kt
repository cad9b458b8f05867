package app.cache.provider.runtime

import app.item.factory.DataCursor
import app.data.environment.EnvironmentData.CaptureSavingMode
import text.Pair
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Every lookup here returns a DataCursor, while the ID listing methods return a plain List of
 * Long.
 */
interface CaptureProvider {
    fun findCapture(captureType: BaseCapture.CaptureType, projectId: Long): DataCursor

    fun findCaptures(captureType: BaseCapture.CaptureType, captureIds: List<Long>): DataCursor

    fun insertMasks(captureType: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long>

    fun insertCaptures(captureType: BaseCapture.CaptureType, captures: Set<BaseCapture>, projectId: Long): List<Long>

    fun saveCapture(capture: BaseCapture)

    /**
     * The options are a vararg, so a caller may pass zero, one or several CaptureSavingMode
     * values.
     */
    fun saveCaptureWithOptions(capture: BaseCapture, vararg options: CaptureSavingMode)

    fun saveAllCaptures(capturesInfos: List<Pair<Long, Long>>)

    /**
     * Takes the same Pair of two Long values as saveAllCaptures, but returns a List of Long.
     */
    fun saveAllCaptureIds(capturesInfos: List<Pair<Long, Long>>): List<Long>

    fun removeCapture(captureType: BaseCapture.CaptureType, maskId: Long)

    /**
     * Finds the room configuration of a project.
     *
     * @param projectId The ID of the project.
     * @return A DataCursor with the lookup result.
     */
    fun findCaptureById(projectId: Long): DataCursor

    /**
     * Finds the masks of a capture by the capture's ID and type.
     *
     * @param captureType The type of capture to find
     * @param captureId The ID of the capture whose masks are found.
     * @return A DataCursor with the lookup result.
     */
    fun findCaptureOfType(captureType: BaseCapture.CaptureType, captureId: Long): DataCursor

    fun loadCapture(captureType: BaseCapture.CaptureType, projectId: Long): DataCursor

    fun deleteCapture(captureType: BaseCapture.CaptureType, captureId: Long)

    fun findCaptureByProject(projectId: Long): DataCursor
}
