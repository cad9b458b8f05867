package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.core.cache.download.DownloadMode

/**
 * The first screen: the user picks a catalogue access and follows the catalogue's download.
 */
class SplashScreenActivity : AppCompatActivity() {

    companion object {
        /**
         * Opens the splash screen again from [activity], as the only screen of a new task, so
         * that the user starts over from it.
         */
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * The downloads the splash screen starts: which documents each brings ([downloadMode]) and
     * whether it updates a catalogue already there ([isUpdate]).
     */
    enum class SplashscreenDownloadMode(
        private var mode: DownloadMode,
        /** Whether the download updates the catalogue already on the device. */
        val isUpdate: Boolean,
    ) {
        /** An update of the catalogue, asked by the server or the user. */
        FORCE_UPDATE(DownloadMode.REQUIRED, true),

        /** The whole catalogue, every document included, for a use without network. */
        OFFLINE_MODE(DownloadMode.ALL, false);

        /** The documents the download brings. */
        val downloadMode: DownloadMode
            get() = mode

        /** Sets the documents the download brings; the application sets them at start-up. */
        fun setDownloadMode(downloadMode: DownloadMode) {
            mode = downloadMode
        }
    }

    /** The states of the splash screen's download. */
    enum class DownloadState {
        /** Nothing started yet. */
        IDLE,

        /** Waiting for the user to type credentials. */
        WAITING_CREDENTIALS,

        /** Using the application's default credentials. */
        DEFAULT_CREDENTIALS,

        /** Using the credentials stored on the device. */
        STORED_CREDENTIALS,

        /** Waiting for the user to confirm the download. */
        WAITING_FOR_CONFIRMATION,

        /** Waiting for the user to confirm a download without which the catalogue is not usable. */
        WAITING_FOR_CONFIRMATION_NOT_USABLE,

        /** Downloading. */
        DOWNLOADING,

        /** The download is paused. */
        PAUSED,

        /** The download is over. */
        FINISHED,
    }
}
