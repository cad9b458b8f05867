package com.talrerel.osmose.core.controller.errors

import core.errors.ErrorMessage

/** Turns failures into the messages shown to the user. */
object ErrorMapper {

    /** The message describing [throwable]. */
    @JvmStatic
    fun map(throwable: Throwable): ErrorMessage = ErrorMessage.fromThrowable(throwable)

    /** The message [message], as built by its caller. */
    @JvmStatic
    fun fromMessage(message: ErrorMessage): ErrorMessage = message
}
