/*
 * Declares one hook, whenDone, that takes a no-argument action.
 */
package app.cache.provider

interface CompletionCallback {
    fun whenDone(action: () -> Unit)
}
