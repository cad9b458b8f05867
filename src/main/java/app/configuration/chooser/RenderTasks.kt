package app.configuration.chooser

import android.os.Handler
import android.os.Looper

/**
 * The work the configurator queues for the renderer's next frame, by key: a task put under a key
 * replaces the one still waiting under it. The render thread is the main thread's looper here.
 */
class RenderTasks {
    private val handler = Handler(Looper.getMainLooper())
    private val waiting = HashMap<Any, Runnable>()

    /** Runs [task] on the next frame, in place of the task still waiting under [key]. */
    fun put(key: Any, task: Runnable) {
        synchronized(waiting) { waiting[key] = task }
        handler.post {
            // A task replaced under its key meanwhile is no longer waiting, and does not run.
            if (synchronized(waiting) { waiting.remove(key, task) }) task.run()
        }
    }

    /** Drops every task still waiting for the next frame. */
    fun clear() {
        synchronized(waiting) { waiting.clear() }
    }
}
