package app.core.capture

import android.content.Context
import java.util.concurrent.Executors

/** Runs the capture tasks (exports) one after the other, off the UI thread. */
class CaptureService private constructor(
    /** The application's context, for the tasks. */
    val context: Context,
) {
    /** The tasks waiting to run. */
    val queue = Queue()

    /** Runs the tasks enqueued one at a time, in their order. */
    class Queue {
        private val executor = Executors.newSingleThreadExecutor()

        /** Runs [task] after those enqueued before it. */
        fun enqueue(task: Runnable) {
            executor.execute(task)
        }
    }

    companion object {
        /** The service, once [start]ed. */
        lateinit var instance: CaptureService
            private set

        /** Starts the service with the application of [context], once. */
        fun start(context: Context) {
            if (!::instance.isInitialized) instance = CaptureService(context.applicationContext)
        }
    }
}
