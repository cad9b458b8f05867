package com.talrerel.osmose.core.controller.errors

import android.util.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/**
 * Handles the errors of the catalogue's background work, whose results come back on the main
 * thread.
 */
class CatalogErrorHandler {

    /**
     * Tells of the error [message]. There is no screen at hand where the error is handled, so
     * the message goes to the log at error level.
     */
    fun handle(message: String) {
        Log.e(TAG, message)
    }

    /** Whether the errors are handled: always, since they go to the log rather than to a screen. */
    fun isActive(): Boolean = true

    /** The scheduler the results of the background work are delivered on: the main thread. */
    fun mainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()

    private companion object {
        const val TAG = "CatalogError"
    }
}
