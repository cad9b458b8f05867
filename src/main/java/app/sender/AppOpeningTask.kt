package app.sender

import com.talrerel.osmose.android.util.AppOpeningManager

/** One run of an opening: does [callback]'s work, and tells it of a failure. */
class AppOpeningTask(private val callback: AppOpeningManager.OpeningCallback) {
    /** Runs the opening. */
    suspend operator fun invoke() {
        try {
            callback.open()
        } catch (e: Exception) {
            callback.onOpeningFailed(e)
        }
    }
}
