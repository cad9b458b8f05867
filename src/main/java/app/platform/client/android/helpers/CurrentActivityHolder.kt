package app.platform.client.android.helpers

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Knows the screen in front of the user: the last activity resumed, until it stops.
 */
object CurrentActivityHolder {

    private var current = WeakReference<Activity>(null)

    /** The activity in front of the user, or null when none is. */
    fun current(): Activity? = current.get()

    /** [activity] is now in front of the user. */
    fun onResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    /** [activity] is no longer seen; it stays the current one only if another took its place. */
    fun onStopped(activity: Activity) {
        if (current.get() === activity) {
            current = WeakReference(null)
        }
    }
}
