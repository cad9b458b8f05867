package app.sender

import com.talrerel.osmose.android.util.AppOpeningManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches the opening work in the given coroutine scope. */
internal class OpeningCoroutineLauncher(
    /** Associated callback. */
    private val openingCallback: AppOpeningManager.OpeningCallback
) : (
    CoroutineScope
) -> Job {

    /**
     * Each call builds a new AppOpeningTask and launches it; the returned Job lets the caller
     * cancel or join that one run.
     */
    override fun invoke(scope: CoroutineScope): Job =
        scope.launch { AppOpeningTask(callback = openingCallback).invoke() }
}
