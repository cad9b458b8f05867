package com.talrerel.osmose.android.preferences

import android.content.Context

/**
 * A catalogue download the user asked for that has not finished yet, named by its download mode
 * ([downloadModeName], a SplashscreenDownloadMode's name). It is kept on the device so that the
 * download can be taken up again at the next start.
 */
class PendingDownload(val downloadModeName: String) {

    companion object {
        private const val FILE_NAME = "pending_download"
        private const val DOWNLOAD_MODE = "DOWNLOAD_MODE"

        /** Keeps [pendingDownload] on the device, or forgets the one kept when it is null. */
        @JvmStatic
        fun save(context: Context, pendingDownload: PendingDownload?) {
            val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
            if (pendingDownload == null) {
                editor.remove(DOWNLOAD_MODE)
            } else {
                editor.putString(DOWNLOAD_MODE, pendingDownload.downloadModeName)
            }
            editor.apply()
        }
    }
}
