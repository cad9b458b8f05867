package com.talrerel.osmose.android.error

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError

/**
 * Builds the errors that are shown on the device's screen.
 */
object AndroidErrorBuilder {
    private const val TAG = "AndroidErrorBuilder"

    /**
     * The error describing [throwable], shown as a toast over whatever is on screen. Its message is
     * the throwable's own, or the generic error text when it has none.
     */
    @JvmStatic
    fun build(throwable: Throwable, context: Context): TalrerelError = ToastError(throwable, context.applicationContext)

    private class ToastError(throwable: Throwable, private val context: Context) : TalrerelError(throwable) {

        override val message: String
            get() = throwable.message ?: context.getString(R.string.error_generic)

        /** Logs the error and shows its message in a toast, from the main thread. */
        override fun display() {
            Log.e(TAG, message, throwable)
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
