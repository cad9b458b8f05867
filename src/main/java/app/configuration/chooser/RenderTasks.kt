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
        val replaced = synchronized(waiting) { waiting.put(key, task) }
        if (replaced != null) handler.removeCallbacks(replaced)
        handler.post {
            synchronized(waiting) { waiting.remove(key, task) }
            task.run()
        }
    }
}
