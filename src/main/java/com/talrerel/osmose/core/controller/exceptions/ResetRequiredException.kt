package com.talrerel.osmose.core.controller.exceptions

/**
 * The cached catalogue can no longer be updated: it must be deleted, with the connected user, and
 * downloaded again.
 */
class ResetRequiredException(message: String) : Exception(message) {

    companion object {
        /** Whether [throwable] or one of its causes is a [ResetRequiredException]. */
        @JvmStatic
        fun isCause(throwable: Throwable): Boolean =
            generateSequence(throwable) { it.cause.takeIf { cause -> cause !== it } }
                .any { it is ResetRequiredException }
    }
}
