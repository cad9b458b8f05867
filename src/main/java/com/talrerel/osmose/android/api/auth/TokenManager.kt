package com.talrerel.osmose.android.api.auth

/**
 * Holds the access token of the connected user. The API connexion sends it with every request
 * while it is set; resetting the user clears it.
 */
class TokenManager private constructor() {

    /** The access token of the connected user, or null when no user is connected. */
    @Volatile
    var token: String? = null

    companion object {
        private val INSTANCE = TokenManager()

        /** The single token manager of the application. */
        @JvmStatic
        fun getInstance(): TokenManager = INSTANCE
    }
}
