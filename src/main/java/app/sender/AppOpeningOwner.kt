package app.sender

import com.talrerel.osmose.android.util.AppOpeningManager

/** What owns an opening of the app: its [launcher] opens the catalogue on its screen. */
interface AppOpeningOwner {
    /** Opens the catalogue on the owner's screen; its failures show there. */
    val launcher: AppOpeningManager
}
