package com.talrerel.osmose.android.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.sender.BaseController
import app.sender.OpeningCoroutineLauncher
import core.errors.ErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Opens the catalogue where a request from outside the screens names (a category), on the screen
 * [activity]; the opening's work runs in a coroutine ([open]) and its failures show on the screen.
 */
class AppOpeningManager(
    /** The screen the catalogue opens from, or null once it is gone. */
    var activity: FragmentActivity?,
) {

    /** The work of an opening, and what is told of its failure. */
    interface OpeningCallback {
        /** Does the opening's work. */
        suspend fun open()

        /** The opening failed with [throwable]. */
        fun onOpeningFailed(throwable: Throwable)
    }

    /** Opens the catalogue screen on the category [categoryId]; the loading can be disposed. */
    fun openCategory(categoryId: Long): Disposable = BaseController(this, categoryId).invoke()

    /** Runs [callback]'s opening in [scope]; the job can be cancelled. */
    fun open(scope: CoroutineScope, callback: OpeningCallback): Job = OpeningCoroutineLauncher(callback).invoke(scope)

    companion object {
        /** Shows on the screen of [manager] the message of the failure [throwable]. */
        @JvmStatic
        fun handleError(manager: AppOpeningManager, throwable: Throwable) = handleError(manager.activity, throwable)

        /** Shows on [activity] the message of the failure [throwable]; without a screen it goes nowhere. */
        @JvmStatic
        fun handleError(activity: Activity?, throwable: Throwable) {
            activity?.let { AppHelpers.showMessage(it, ErrorMessage.fromThrowable(throwable).message, isError = true) }
        }
    }
}
