package com.talrerel.osmose.core.controller.errors

/**
 * Tells the errors of the 3D models apart from the others.
 */
object ModelErrors {
    /**
     * True when [error], or one of its causes, is a [ModelErrorException].
     */
    @JvmStatic
    fun isModelError(error: Throwable): Boolean {
        var current: Throwable? = error
        while (current != null) {
            if (current is ModelErrorException) {
                return true
            }
            current = current.cause
        }
        return false
    }
}
