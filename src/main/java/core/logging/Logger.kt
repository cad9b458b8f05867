package core.logging

import android.util.Log

/** The app's log for the 3D model loading (tag "Osmose3D"). */
object Logger {
    private const val TAG = "Osmose3D"

    /** Writes [message] to the log, at info level. */
    fun log(message: String) {
        Log.i(TAG, message)
    }
}
