package com.talrerel.osmose.core.controller.exceptions

/**
 * The server answered a request with the error status [code].
 */
open class HttpException(
    /** The HTTP status of the answer, such as 404. */
    val code: Int,
    message: String?,
) : Exception(message)
