// The application's side of the catalogue download: CacheService reports its progress, errors
// and end through it.
package com.talrerel.osmose.android;

import android.os.Bundle;

interface ICacheServiceCallback {
    /**
     * An error stopped the download. The bundle holds the throwable under "THROWABLE_KEY"
     * (Serializable) and whether it is fatal under "IS_FATAL_KEY" (boolean).
     */
    void onError(in Bundle error);

    /** The application must start again: the user was logged out, or a retry is beginning. */
    void onRestart();

    /**
     * Progress of the API or post-process step: the step's message, the percentage text and the
     * progress in tenths of a percent (0 to 1000).
     */
    void onDownloadProgress(String message, String quantity, int progress);

    /**
     * Progress of the file step: the step's message, the downloaded and total sizes as text (or a
     * percentage when the sizes are unknown) and the progress in tenths of a percent.
     */
    void onFileDownloaded(String message, String quantity, int progress);

    /** The whole download, API data, post process and files, is over. */
    void onDownloadFinished();
}
