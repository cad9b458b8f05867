package com.talrerel.osmose.core.session

import app.data.project.PreferencesData
import app.item.factory.DataLayer
import com.talrerel.osmose.core.data.DataManager

/**
 * The user's session: who uses the application and what they may do.
 */
object Session {

    private val userContext = UserContext()

    /** The user of the application. */
    @JvmStatic
    fun userContext(): UserContext = userContext

    /** The user's preferences, kept in the local database. */
    @JvmStatic
    fun preferences(): PreferencesData = PreferencesData(DataLayer.instance())

    /**
     * What the user may do. The application here has no user accounts: nobody is logged in, and the
     * user's projects and bookmarks are kept on the device.
     */
    class UserContext {
        /** Whether a user is logged in: never, there are no accounts here. */
        fun isLoggedIn(): Boolean = false

        /** Whether the user may save projects: they are kept on the device. */
        fun canSaveProjects(): Boolean = true

        /** Whether the user has bookmarked products. */
        fun hasFavorites(): Boolean = DataManager.bookmarks().furnitureIds().blockingGet().isNotEmpty()
    }
}
