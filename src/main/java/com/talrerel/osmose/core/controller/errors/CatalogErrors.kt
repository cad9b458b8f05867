package com.talrerel.osmose.core.controller.errors

/** The server could not be reached: the device has no connection or the host is unknown. */
class NoConnectionError(cause: Throwable) : Exception(cause.message, cause) {
    companion object {
        /** Whether [error] is a [NoConnectionError]. */
        @JvmStatic
        fun matches(error: Throwable): Boolean = error is NoConnectionError
    }
}

/** The server did not answer in time. */
class TimeoutError(cause: Throwable) : Exception(cause.message, cause) {
    companion object {
        /** Whether [error] is a [TimeoutError]. */
        @JvmStatic
        fun matches(error: Throwable): Boolean = error is TimeoutError
    }
}

/** The work was cancelled before it ended. */
class CancelledError(cause: Throwable) : Exception(cause.message, cause) {
    companion object {
        /** Whether [error] is a [CancelledError]. */
        @JvmStatic
        fun matches(error: Throwable): Boolean = error is CancelledError
    }
}

/** The server refused the request (a 4xx status): asking again gives the same answer. */
class ClientError(cause: Throwable) : Exception(cause.message, cause) {
    companion object {
        /** Whether [error] is a [ClientError]. */
        @JvmStatic
        fun matches(error: Throwable): Boolean = error is ClientError
    }
}

/** The server failed to answer the request (a 5xx status), for the last time. */
class ServerError(cause: Throwable) : Exception(cause.message, cause) {
    companion object {
        /** Whether [error] is a [ServerError]. */
        @JvmStatic
        fun matches(error: Throwable): Boolean = error is ServerError
    }
}
