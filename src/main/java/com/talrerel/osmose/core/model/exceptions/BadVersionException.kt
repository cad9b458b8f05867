package com.talrerel.osmose.core.model.exceptions

/**
 * Thrown when the server sends data in a version this application cannot read. The message is
 * meant to be shown to the user.
 */
class BadVersionException(message: String) : Exception(message) {
    companion object {
        /** Whether [error] is a [BadVersionException]. */
        @JvmStatic
        fun isBadVersionError(error: Throwable): Boolean = error is BadVersionException
    }
}
