/*
 * Builds fifteen lookup tables, once when the class is first initialized, that turn an enum
 * constant's ordinal into a small case number for branching over the splash screen's download
 * states, download modes, download scopes and network states. The static block fills each table in
 * a local array and then assigns it to its final field. Each table is sized from its enum's
 * values() length, so every ordinal is a valid index. Constants a table does not list keep Java's
 * default of 0, which matches none of the numbered cases. A caller reads table[constant.ordinal()]
 * and branches on the number it gets back.
 */
package app.splashscreen.tutorial;

import app.item.factory.DownloadScope;
import app.sender.NetworkChecker;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;

/**
 * Enum switch maps used by the splash screen: each array maps an enum ordinal to its case index.
 */
public final class SplashSwitchMaps {
    public static final int[] credentialsPausedMap;
    public static final int[] confirmationNotUsableMap;
    public static final int[] confirmationPausedMap;
    public static final int[] defaultStoredWaitingMap;
    public static final int[] downloadingOrPausedMap;
    /**
     * Holds the same numbers as the field declared below it: FORCE_UPDATE gives 1, OFFLINE_MODE
     * gives 2, and any other mode the enum may have gives 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode;
    public static final int[] networkStateAltMap;
    public static final int[] downloadScopeMap;
    public static final int[] downloadingPausedFinishedMap;
    public static final int[] networkStateMap;
    public static final int[] idleDownloadStateMap;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode$;
    public static final int[] idleConfirmDownloadingMap;
    /**
     * The two full-state tables number the states in different orders, so a case number from one
     * must not be used with the other; for example DOWNLOADING is 1 here and 2 in allStatesAltMap.
     */
    public static final int[] allStatesMap;
    public static final int[] allStatesAltMap;

    static {
        // Because the array goes into the final field only after it is filled, each static final
        // is assigned exactly once, as Java requires.
        int[] downloadingOrPaused = new int[SplashScreenActivity.DownloadState.values().length];
        downloadingOrPaused[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 1;
        downloadingOrPaused[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 2;
        downloadingOrPausedMap = downloadingOrPaused;
        int[] idleDownloadState = new int[SplashScreenActivity.DownloadState.values().length];
        idleDownloadState[SplashScreenActivity.DownloadState.IDLE.ordinal()] = 1;
        idleDownloadState[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 2;
        idleDownloadState[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        idleDownloadState[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 4;
        idleDownloadStateMap = idleDownloadState;
        // DOWNLOADING has no entry here, so a lookup of DOWNLOADING.ordinal() in this table reads
        // 0 and reaches the default branch of any switch that uses it.
        int[] credentialsPaused = new int[SplashScreenActivity.DownloadState.values().length];
        credentialsPaused[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 1;
        credentialsPaused[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 2;
        credentialsPaused[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 3;
        credentialsPaused[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 4;
        credentialsPausedMap = credentialsPaused;
        // FINISHED is 3 here but 4 in idleDownloadState above, which shows that the same constant
        // can carry a different number in each table.
        int[] downloadingPausedFinished = new int[SplashScreenActivity.DownloadState.values().length];
        downloadingPausedFinished[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 1;
        downloadingPausedFinished[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 2;
        downloadingPausedFinished[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 3;
        downloadingPausedFinishedMap = downloadingPausedFinished;
        int[] confirmationPaused = new int[SplashScreenActivity.DownloadState.values().length];
        confirmationPaused[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        confirmationPaused[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 2;
        confirmationPaused[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        confirmationPausedMap = confirmationPaused;
        // The two confirmation states get separate numbers here, 1 and 2, whereas
        // confirmationPaused above has no entry for the not-usable state, which reads 0 there.
        int[] confirmationNotUsable = new int[SplashScreenActivity.DownloadState.values().length];
        confirmationNotUsable[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        confirmationNotUsable[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 2;
        confirmationNotUsable[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        confirmationNotUsable[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 4;
        confirmationNotUsableMap = confirmationNotUsable;
        // The numbers 1 to 4 follow the order of these assignments, not the enum's ordinals; if
        // REQUIRED had ordinal 0, its entry would still read 2.
        int[] downloadScope = new int[DownloadScope.values().length];
        downloadScope[DownloadScope.ALL.ordinal()] = 1;
        downloadScope[DownloadScope.REQUIRED.ordinal()] = 2;
        downloadScope[DownloadScope.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
        downloadScope[DownloadScope.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 4;
        downloadScopeMap = downloadScope;
        int[] downloadMode = new int[SplashScreenActivity.SplashscreenDownloadMode.values().length];
        downloadMode[SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        downloadMode[SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode = downloadMode;
        // MOBILE_CONNECTION gives 1, OTHER gives 2 and NO_NETWORK gives 3; the second network
        // table at the end of this block lists only the first two.
        int[] networkState = new int[NetworkChecker.NetworkState.values().length];
        networkState[NetworkChecker.NetworkState.MOBILE_CONNECTION.ordinal()] = 1;
        networkState[NetworkChecker.NetworkState.OTHER.ordinal()] = 2;
        networkState[NetworkChecker.NetworkState.NO_NETWORK.ordinal()] = 3;
        networkStateMap = networkState;
        int[] defaultStoredWaiting = new int[SplashScreenActivity.DownloadState.values().length];
        defaultStoredWaiting[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        defaultStoredWaiting[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 2;
        defaultStoredWaiting[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 3;
        defaultStoredWaitingMap = defaultStoredWaiting;
        // Built as a separate array with the same values as downloadMode, so the two fields do not
        // share one array object.
        int[] downloadModeAlt = new int[SplashScreenActivity.SplashscreenDownloadMode.values().length];
        downloadModeAlt[SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        downloadModeAlt[SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode$ = downloadModeAlt;
        int[] idleConfirmDownloading = new int[SplashScreenActivity.DownloadState.values().length];
        idleConfirmDownloading[SplashScreenActivity.DownloadState.IDLE.ordinal()] = 1;
        idleConfirmDownloading[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 2;
        idleConfirmDownloading[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 3;
        idleConfirmDownloadingMap = idleConfirmDownloading;
        // Nine distinct DownloadState constants appear in this class, so values().length is at
        // least nine; this table fills eight of them, and IDLE reads 0.
        int[] allStates = new int[SplashScreenActivity.DownloadState.values().length];
        allStates[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 1;
        allStates[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 2;
        allStates[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 3;
        allStates[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 4;
        allStates[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 5;
        allStates[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 6;
        allStates[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 7;
        allStates[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 8;
        allStatesMap = allStates;
        // Gives all nine listed states the numbers 1 to 9, in an order different from allStates;
        // IDLE, for example, is 6 here but 0 there.
        int[] allStatesAlt = new int[SplashScreenActivity.DownloadState.values().length];
        allStatesAlt[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        allStatesAlt[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 2;
        allStatesAlt[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        allStatesAlt[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 4;
        allStatesAlt[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 5;
        allStatesAlt[SplashScreenActivity.DownloadState.IDLE.ordinal()] = 6;
        allStatesAlt[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 7;
        allStatesAlt[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 8;
        allStatesAlt[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 9;
        allStatesAltMap = allStatesAlt;
        // NO_NETWORK has no entry here, so it reads 0 and takes the default path, unlike
        // networkStateMap, where it is 3.
        int[] networkStateAlt = new int[NetworkChecker.NetworkState.values().length];
        networkStateAlt[NetworkChecker.NetworkState.MOBILE_CONNECTION.ordinal()] = 1;
        networkStateAlt[NetworkChecker.NetworkState.OTHER.ordinal()] = 2;
        networkStateAltMap = networkStateAlt;
    }
}
