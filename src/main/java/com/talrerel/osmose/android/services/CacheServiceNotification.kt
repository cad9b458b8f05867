package com.talrerel.osmose.android.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.talrerel.osmose.android.burov.R

/**
 * The notification of the catalogue download: its progress while it runs, then, when the
 * application is not there to take the result, a notice that opens the application.
 */
class CacheServiceNotification(context: Context) {

    /** Whether the progress shown has no known amount. */
    var isIndeterminate: Boolean = false

    /** The last message shown, kept for the notice of [notifyUser]. */
    private var message: String? = null

    /** The last quantity shown, kept for the notice of [notifyUser]. */
    private var quantity: String? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.synchronization),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
    }

    /** Shows the download going on with [message] and no known amount. */
    fun showIndeterminate(context: Context, message: String) {
        this.message = message
        this.quantity = null
        manager(context).notify(PROGRESS_ID, progressBuilder(context).setProgress(0, 0, true).build())
    }

    /**
     * Shows the download going on with [message], the [quantity] text when there is one, and
     * [progress] in tenths of a percent.
     */
    fun showProgress(context: Context, message: String, quantity: String?, progress: Int) {
        isIndeterminate = false
        this.message = message
        this.quantity = quantity
        manager(context).notify(
            PROGRESS_ID,
            progressBuilder(context).setProgress(MAX_PROGRESS, progress, false).build()
        )
    }

    /**
     * Replaces the progress with a notice that draws the user's attention and opens the
     * application when touched: the download ended or failed while the application was away.
     */
    fun notifyUser(context: Context) {
        val manager = manager(context)
        manager.cancel(PROGRESS_ID)
        manager.notify(
            NOTICE_ID,
            builder(context)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(openApplication(context))
                .build()
        )
    }

    /**
     * Removes the progress; with [includingNotice], the notice of [notifyUser] too, once the
     * application has taken what it told.
     */
    fun cancel(context: Context, includingNotice: Boolean) {
        val manager = manager(context)
        manager.cancel(PROGRESS_ID)
        if (includingNotice) {
            manager.cancel(NOTICE_ID)
        }
    }

    private fun progressBuilder(context: Context): Notification.Builder =
        builder(context).setOngoing(true).setOnlyAlertOnce(true)

    private fun builder(context: Context): Notification.Builder {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        return builder
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(message ?: context.getString(R.string.synchronization))
            .setContentText(quantity)
    }

    /** Opens the application's launcher screen, or nothing when it has none. */
    private fun openApplication(context: Context): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

    private fun manager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        private const val CHANNEL_ID = "cache_service"
        private const val PROGRESS_ID = 1
        private const val NOTICE_ID = 2

        /** The progress of a full download, in tenths of a percent. */
        private const val MAX_PROGRESS = 1000
    }
}
