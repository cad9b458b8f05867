// The binder of CacheService, which downloads the catalogue: the splash screen starts, stops and
// follows the download through it.
package com.talrerel.osmose.android;

import com.talrerel.osmose.android.ICacheServiceCallback;

interface ICacheService {
    /** Sets the one callback that receives the download's progress, replacing any earlier one. */
    void registerCallback(ICacheServiceCallback callback);

    /** Removes the callback if it is the one registered. */
    void unregisterCallback(ICacheServiceCallback callback);

    /** Whether a logout is wiping the cache and the user. */
    boolean isLoginOut();

    /** The last progress reported, in tenths of a percent. */
    int getLastProgress();

    /** Deletes the cache, the user, the pending download and the token, then restarts the app. */
    void logout();

    /** Whether the API step of the current download is over. */
    boolean hasFinishedApiDownload();

    /** The message of the last progress reported, or null. */
    String getLastDownloadMessage();

    /** The quantity text of the last progress reported, or null. */
    String getLastDownloadQuantityString();

    /** The name of the SplashscreenDownloadMode being downloaded, empty when none is. */
    String getDownloadModeName();

    /** Whether the download may be paused, which resets the user. */
    boolean canResetUser();

    /** The last quantity reported: the progress, or 0 while it is unknown. */
    int getLastDownloadQuantity();

    /** Whether a download is running. */
    boolean isDownloading();

    /** Whether an interrupted download of the SplashscreenDownloadMode named must be resumed. */
    boolean needsDownload(String downloadMode);

    /** Starts the download of the SplashscreenDownloadMode named. */
    void startDownload(String downloadMode);

    /** Stops the download; with resetUser the cache and the user are deleted too. */
    void stopDownload(boolean resetUser);
}
