package app.configurator.launch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Manage jobs life cycle.
 * Set a value of/for a job, jobs values are cancelled if a new job has the same key.
 * @param scope The scope in which the jobs are launched.
 */
class JobManager(
    /** The scope the jobs are launched in. */
    val scope: CoroutineScope
) {
    /**
     * Launches the jobs in a scope of their own, running on [dispatcher].
     */
    constructor(dispatcher: CoroutineDispatcher) : this(CoroutineScope(dispatcher))

    // running jobs by key
    private val jobs = HashMap<Any, MutableList<Job>>()

    /**
     * Cancels the jobs of the key, then launches the new one in their place.
     * @param key for job.
     * @param job the launch to be executed.
     */
    operator fun set(key: Any, job: CoroutineScope.() -> Job) {
        // The whole replace runs under the lock, so concurrent set calls on one key never both
        // keep a live job.
        safeJobs { j ->
            j.getOrPut(key) { mutableListOf() }.apply {
                forEach { running ->
                    if (!running.isCompleted) {
                        running.cancel()
                    }
                }
                // Emptied now, so the completion handlers of the cancelled jobs find nothing left
                // to remove.
                this.clear()
            }
            val value = scope.job()
            j.getOrPut(key) { mutableListOf() }.add(value)
            // An already finished job runs this handler at once on this thread; the lock is
            // reentrant, so no deadlock.
            value.invokeOnCompletion {
                safeJobs { sj ->
                    sj[key]?.remove(value)
                }
            }
        }
    }

    /**
     * Launches the job with the dispatcher in place of the jobs of the key.
     * @param key for job.
     * @param dispatcher the dispatcher the job runs on.
     * @param job the launch to be executed.
     */
    fun setAndLaunch(key: Any, dispatcher: CoroutineDispatcher, job: suspend CoroutineScope.() -> Unit) {
        set(key) { launch(dispatcher) { job() } }
    }

    /**
     * Remove job with key from shared map and cancel it.
     * @param key for job.
     */
    fun cancel(key: Any) = safeJobs { j ->
        j.remove(key)?.forEach { if (!it.isCompleted) it.cancel() }
    }

    /**
     * Cancel all jobs.
     */
    fun cancelAll() = safeJobs { j ->
        if (j.values.isNotEmpty()) {
            // Collects every key's jobs, empties the map, then cancels the collected jobs in one
            // pass.
            val all = j.values.flatten()
            j.clear()
            all.forEach { if (!it.isCompleted) it.cancel() }
        }
    }

    private fun safeJobs(block: (MutableMap<Any, MutableList<Job>>) -> Unit) = synchronized(jobs) { block(jobs) }
}
